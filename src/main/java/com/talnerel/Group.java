package com.talnerel;

import java.io.InputStream;

/**
 * One database or backup file in a list: its name and a second line (date and size). A picked
 * backup also carries its size, the size text and an open stream.
 */
public final class Group {
    public String name;
    public String value;
    public String sizeText;
    public InputStream stream;
    public long size;
    public long id;

    public Group() {
    }

    public Group(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** ArrayAdapter shows the name. */
    @Override
    public String toString() {
        return name;
    }
}
