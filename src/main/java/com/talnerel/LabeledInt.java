package com.talnerel;

/**
 * A text with a number: an import's job name and result code, or a saved layout and its item id.
 */
public final class LabeledInt {
    public String label;
    public int code;

    public LabeledInt() {
    }

    public LabeledInt(String label, int code) {
        this.label = label;
        this.code = code;
    }
}
