package viewutils;

import com.braladex.MemDbUtils;

/**
 * Start-up state shared by the views. The Application reads dbUtils at start only so that this
 * class is initialized early.
 */
public final class ViewStartup {
    public static MemDbUtils dbUtils;
}
