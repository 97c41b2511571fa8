package com.talnerel;

/**
 * Plain field holder with no logic; all fields start null or 0.
 */
public final class ItemInfo {
    public String title;
    public String text;
    public int flags, kind;
    public int status;
}
