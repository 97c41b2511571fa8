package callbacks;

import androidx.fragment.app.FragmentActivity;

import com.talnerel.FragmentActionCallback;

/**
 * Takes an item's export and writes nothing: the item context menu runs an export with it to learn
 * whether the item has anything to share (ItemListFragment.onCreateContextMenu).
 */
public final class NoOpCallback implements FragmentActionCallback {

    @Override
    public void applyAction(int priority, FragmentActivity fragment, String dbPath) {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public boolean handleAction(FragmentActivity fragment, String dbPath) {
        return false;
    }
}
