package widget;

/**
 * One row of a book's item tree for the widget list: the item id and its nesting level (1 = top).
 */
public final class WidgetItem {
    public int id;
    public int level;
}
