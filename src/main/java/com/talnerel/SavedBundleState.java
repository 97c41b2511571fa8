/*
 * Preference saved state that carries an extra Bundle after the superclass's state. Instances are
 * rebuilt through the shared CREATOR.
 */
package com.talnerel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public final class SavedBundleState extends Preference.BaseSavedState {
    public static final Creator<SavedBundleState> CREATOR;

    public Bundle extras;

    static {
        CREATOR = new SavedStateCreator(2);
    }

    public SavedBundleState(Parcel source) {

        super(source);
    }

    public SavedBundleState(Parcelable superState) {
        super(superState);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The bundle follows the superclass data, so reading must take it in the same order.
        dest.writeBundle(extras);
    }
}
