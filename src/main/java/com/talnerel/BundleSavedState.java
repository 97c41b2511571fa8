package com.talnerel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * Saved state of a preference that keeps its data in a bundle.
 */
public final class BundleSavedState extends Preference.BaseSavedState {

    public static final Parcelable.Creator<BundleSavedState> CREATOR = new SavedStateCreator(3);

    /**
     * The state stored in a bundle. 
     */
    public Bundle bundle;

    /**
     * The bundle follows the superclass data in the parcel. The Parcel constructor leaves bundle
     * null, so a reader must take it from the same position.
     */
    public final @Override void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBundle(bundle);
    }

    public BundleSavedState(Parcel parcel) {
        super(parcel);
    }

    public BundleSavedState(Parcelable superState) {
        super(superState);
    }
}
