/*
 * Holds a PageEntry array together with a separately supplied count.
 */
package com.talnerel;

public final class PageGroup {
    public final PageEntry[] pages;
    public final int count;

    public PageGroup(int count, PageEntry[] pages) {
        this.count = count;
        this.pages = pages;
    }
}
