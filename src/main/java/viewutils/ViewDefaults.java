package viewutils;

/**
 * Shared view defaults. The Application reads defaultFlags at start only so that this class is
 * initialized early.
 */
public final class ViewDefaults {
    public static int defaultFlags;
}
