package Prefs;

/**
 * The owner of a swipe-to-dismiss list, handed to SwipeDismissTouchListener with its kind:
 * 25 a DatesListPreference, 29 a reminder list (CalendarFragment). DeleteAnimationEndListener
 * picks the row removal by kind.
 */
public final class SelectionState {
    public final int kind;
    public final Object target;

    public SelectionState(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
