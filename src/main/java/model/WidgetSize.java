package model;

/**
 * A widget's size in dp, as WidgetViewsFactory.getWidgetSize measures it.
 */
public final class WidgetSize {
    public int width;
    public int height;
}
