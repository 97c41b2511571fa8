package geo;

/**
 * A text read as a geo text (LocationTracker.parseGeoUri, parseShape): the points found, as
 * GeoFence entries (null when there are none), the label shown for the place (a shape's
 * description), and name, the geo part kept apart from the label.
 */
public final class DisplayTextResult {
    public Object points;
    public Object label;
    public Object name;
}
