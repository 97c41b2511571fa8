package geo;

/**
 * A note text read as a geo text: the points found (null when there are none), the label shown
 * for the place, and name, the geo part kept apart from the label.
 */
public final class DisplayTextResult {
    public Object points;
    public Object label;
    public Object name;
}
