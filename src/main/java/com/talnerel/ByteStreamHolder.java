/*
 * Holds a byte array with a separate length. The two-argument constructor also opens a
 * ByteArrayInputStream over the whole array. The no-argument constructor leaves every field at its
 * default.
 */
package com.talnerel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class ByteStreamHolder {
    public byte[] data;
    public int length;
    public InputStream inputStream = null;
    public InputStream byteInputStream = null;
    public InputStream fileInputStream = null;

    public ByteStreamHolder(byte[] data, int length) {
        this.data = data;
        this.length = length;
        this.byteInputStream = new ByteArrayInputStream(data);
    }

    public ByteStreamHolder() {

    }
}
