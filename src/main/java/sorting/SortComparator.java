package sorting;

import java.util.Comparator;

/**
 * The comparator the list sorts pass to Arrays.sort. Each kind sorts one key class by its own
 * compareTo; kinds 10, 13 and 16 are the date sorts and give the reverse (latest first).
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 10:
            case 13:
            case 16:
                return ((Comparable) second).compareTo(first);
            default:
                return ((Comparable) first).compareTo(second);
        }
    }
}
