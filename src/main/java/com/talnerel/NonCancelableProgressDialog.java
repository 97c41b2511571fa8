/*
 * A progress dialog whose back key does nothing, so pressing back never dismisses it.
 */
package com.talnerel;

import android.app.ProgressDialog;
import android.content.Context;

public final class NonCancelableProgressDialog extends ProgressDialog {
    public NonCancelableProgressDialog(Context context) {
        super(context);
    }

    @Override
    public final void onBackPressed() {
    }
}
