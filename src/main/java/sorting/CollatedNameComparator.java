package sorting;

import com.talnerel.CollatedName;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders CollatedName keys by label through the collator set by the caller.
 */
public final class CollatedNameComparator implements Comparator {
    public Collator collator;

    @Override
    public final int compare(Object first, Object second) {
        return collator.compare(((CollatedName) first).label, ((CollatedName) second).label);
    }
}
