package com.talnerel;

/**
 * name defaults to an empty string rather than null.
 */
public final class NamedItem {
    public int id;
    public String name = "";
}
