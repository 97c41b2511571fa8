package config;

/**
 * The locale's start-up data (AbstractPagerActivity.initLocaleSettings): the asset prefix ("ru/"
 * or ""), the settings database name and the default database name. firstRun is set while the
 * app starts without saved state.
 */
public final class DisplayTextResult {
    public static boolean firstRun;

    public final int kind;
    public Object assetPrefix;
    public Object settingsName;
    public Object databaseName;

    public DisplayTextResult(int kind) {
        this.kind = kind;
    }
}
