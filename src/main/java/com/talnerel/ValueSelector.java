/*
 * A base holder for a minimum, maximum, default and selected value. Its valueFor returns -1 and
 * getCount returns 0 for every input, and reset does nothing, so subclasses such as
 * ExtendedSelector supply the real answers.
 */
package com.talnerel;

public class ValueSelector {
    public int defaultValue;
    public int lastSelected = 0;
    public int maxValue;
    public int minValue;
    public int selected = 0;

    public ValueSelector(int min, int max, int def) {
        this.minValue = min;
        this.maxValue = max;
        this.defaultValue = def;
    }

    public void reset() {
    }

    public int valueFor(int item) {
        return -1;
    }

    public int getCount() {
        return 0;
    }
}
