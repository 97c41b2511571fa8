package Prefs;

/**
 * The owner of a swipe-to-dismiss list, handed to SwipeDismissTouchListener with its kind:
 * 25 a DatesListPreference, 29 a reminder list (CalendarFragment). DeleteAnimationEndListener
 * picks the row removal by kind.
 */
public final class SelectionState {
    public final int kind;
    public final Object target;
    /** Kind 28, the main screen's saved-text history: a Stack of CacheRecord, newest on top. */
    public Object data;

    public SelectionState(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Kind 28: the index of the newest record saved for item id of the book file fileName, or -1. */
    public int findIndex(int id, String fileName) {
        java.util.Stack records = (java.util.Stack) data;
        for (int i = records == null ? -1 : records.size() - 1; i >= 0; i--) {
            com.talnerel.CacheRecord record = (com.talnerel.CacheRecord) records.get(i);
            if (record.mRefCount == id && fileName.equals(record.path)) {
                return i;
            }
        }
        return -1;
    }
}
