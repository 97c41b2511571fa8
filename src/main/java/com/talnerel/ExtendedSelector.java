/*
 * A ValueSelector whose valueFor returns one of five fields for keys 1, 2, 3, 5 and 6. Keys such
 * as 4 get -1. reset changes only modeOne, from its initial 12 to 14.
 */
package com.talnerel;

public final class ExtendedSelector extends ValueSelector {
    public int modeFive;
    public int modeOne = 12;
    public int modeSix;
    public int modeThree;
    public int modeTwo;

    public ExtendedSelector(int min, int max, int def) {
        super(min, max, def);
        this.modeThree = 0;
        this.modeTwo = 0;
        this.modeFive = 2;
        this.modeSix = 3;
    }

    @Override
    public final void reset() {
        this.modeOne = 14;
    }

    @Override
    public final int valueFor(int i) {
        // For example, right after construction valueFor(5) returns 2, valueFor(1) returns 12 and
        // valueFor(4) returns -1.
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 5) {
                        if (i != 6) {
                            return -1;
                        }
                        return this.modeSix;
                    }
                    return this.modeFive;
                }
                return this.modeThree;
            }
            return this.modeTwo;
        }
        return this.modeOne;
    }
}
