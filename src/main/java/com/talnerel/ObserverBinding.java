/*
 * Adapter observer that forwards data changes to a target chosen by kind. Kind 0 treats the target
 * as an InfinitViewPager and calls dataSetChanged on both change and invalidation. Any other kind
 * treats it as a PopupDialog, refreshed on change and dismissed on invalidation.
 */
package com.talnerel;

import android.database.DataSetObserver;

import popup.PopupDialog;

public final class ObserverBinding extends DataSetObserver {
    public final int kind;

    public final Object target;

    public ObserverBinding(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged() {

        switch (this.kind) {
            case 0: {
                ((InfinitViewPager) this.target).dataSetChanged();
                break;
            }
            default: {
                PopupDialog dialog = (PopupDialog) this.target;
                // A hidden popup is not refreshed on change.
                if (dialog.popup.isShowing()) {
                    dialog.refresh();
                }
            }
        }
    }

    @Override
    public final void onInvalidated() {

        switch (this.kind) {
            case 0: {
                ((InfinitViewPager) this.target).dataSetChanged();
                break;
            }
            default: {
                ((PopupDialog) this.target).dismiss();
            }
        }
    }
}
