/*
 * Contract for an action applied to a fragment activity and database path, where applying may
 * throw provider or IO errors, plus label, dismiss and cancel hooks.
 */
package com.talnerel;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.io.IOException;

public interface FragmentActionCallback {
    void applyAction(int priority, androidx.fragment.app.FragmentActivity fragment, String dbPath) throws OperationApplicationException, RemoteException, IOException;
    void onDismiss();
    void onCancel();
    
    String getLabel();
    boolean handleAction(androidx.fragment.app.FragmentActivity fragment, String dbPath);
}
