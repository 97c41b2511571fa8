package com.talnerel;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * The Parcelable.Creator of the preferences' saved states; a is the kind: 1 SavedBundleState2,
 * 2 SavedBundleState, 3 BundleSavedState. Each state writes its Bundle after the base state, and
 * the Parcel constructors don't read it, so it is read back here, from the same position.
 */
public final class SavedStateCreator implements Parcelable.Creator {

    public final int a;

    public SavedStateCreator(int kind) {
        a = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (a) {
            case 1: {
                SavedBundleState2 state = new SavedBundleState2(parcel);
                state.state = parcel.readBundle(getClass().getClassLoader());
                return state;
            }
            case 2: {
                SavedBundleState state = new SavedBundleState(parcel);
                state.extras = parcel.readBundle(getClass().getClassLoader());
                return state;
            }
            default: {
                BundleSavedState state = new BundleSavedState(parcel);
                state.bundle = parcel.readBundle(getClass().getClassLoader());
                return state;
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (a) {
            case 1:
                return new SavedBundleState2[size];
            case 2:
                return new SavedBundleState[size];
            default:
                return new BundleSavedState[size];
        }
    }
}
