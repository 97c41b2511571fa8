package com.talnerel;

/**
 * One line of the sums list: its title, sum and colour (RGB).
 */
public final class SumRow {
    public final String title;
    public final float weight;
    public final int color;

    public SumRow(String title, float weight, int color) {
        this.title = title;
        this.weight = weight;
        this.color = color;
    }

    /** The list row shows the title. */
    @Override
    public String toString() {
        return title;
    }
}
