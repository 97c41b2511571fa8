package dates;

/**
 * A day and 0-based month that SettingsStore.adjustDate moves past weekends and past the packed
 * limit date (month in bits 0..3, day in bits 4..8).
 */
public final class MovableDate {
    public final int limit;
    public int month;
    public int day;

    public MovableDate(int limit, int month, int day) {
        this.limit = limit;
        this.month = month;
        this.day = day;
    }
}
