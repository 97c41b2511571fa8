/*
 * Keeps a static list of strings addressed by position, plus a one-shot pending value in which
 * "-2" marks that none is held. append and getAt number entries from 1, while fetch numbers them
 * from 0. truncate cuts the list down to a given length.
 */
package com.talnerel;

import java.util.ArrayList;

public final class TextStack {
    public static ArrayList entries;
    public static String pendingValue = "-2";
    public final String text;

    public TextStack(String text) {
        this.text = text;
    }

    /**
     * Keeps the first n entries: n 0 empties the list and n at or above the size removes nothing.
     * The pending value is reset whenever the list exists, even if nothing was removed.
     */
    public static void truncate(int n) {
        ArrayList entries = TextStack.entries;
        if (entries != null) {
            if (n < entries.size()) {
                if (n == 0) {
                    entries.clear();
                } else {
                    int size = entries.size();
                    while (--size >= n) {
                        entries.remove(size);
                    }
                }
            }
            pendingValue = "-2";
        }
    }

    /**
     * Adds only at position size+1, so entries must arrive in order. With two entries, append(3,
     * s) adds and append(5, s) is ignored.
     */
    public static void append(int n, String string) {
        if (TextStack.entries == null) {
            TextStack.entries = new ArrayList<>();
        }
        ArrayList entries = TextStack.entries;
        if (n - 1 == entries.size()) {
            entries.add(new TextStack(string));
            pendingValue = "-2";
        }
    }

    public static String getAt(int n) {
        // Position 0 always yields the empty string; out-of-range positions yield null.
        if (n == 0) {
            return "";
        }
        ArrayList entries = TextStack.entries;
        if (entries != null && n > 0 && n <= entries.size()) {
            return ((TextStack) entries.get(n - 1)).text;
        }
        return null;
    }

    public static String fetch(int n) {
        ArrayList entries = TextStack.entries;
        // For 0 <= n < size this returns entry n, so fetch(1) on ["a","b"] gives "b". When n
        // equals the size, or no list exists, the pending value is returned once and reset to
        // "-2".
        if (entries != null && n != entries.size()) {
            if (n >= 0 && n <= entries.size()) {
                return ((TextStack) entries.get(n)).text;
            }
            return null;
        }
        if (!TextStack.pendingValue.equals("-2")) {
            String pendingValue = TextStack.pendingValue;
            TextStack.pendingValue = "-2";
            return pendingValue;
        }
        return null;
    }
}
