package com.talnerel;

/**
 * The selected text of a text block and its selection kind (TextRowHolder.selectionKind), as the
 * split dialog shows them.
 */
public final class SelectionInfo {

    public String text;
    public int index;

    public SelectionInfo(String text, int index) {
        this.text = text;
        this.index = index;
    }
}
