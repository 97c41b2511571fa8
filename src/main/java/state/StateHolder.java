package state;

/**
 * Saved state of a note page, handed from the page being rebuilt to its new instance: the text
 * values kept from edit mode, the item and the file path.
 */
public final class StateHolder {
    public final int kind;
    public final boolean shared;
    public Object values;
    public Object item;
    public String path;

    public StateHolder(int kind, boolean shared) {
        this.kind = kind;
        this.shared = shared;
    }
}
