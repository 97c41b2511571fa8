/*
 * Preference saved state that carries an extra Bundle; writeToParcel writes the bundle after the
 * superclass data.
 */
package com.talnerel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public final class SavedBundleState2 extends Preference.BaseSavedState {
   public static final Parcelable.Creator<SavedBundleState2> CREATOR = new SavedStateCreator(1);
   public Bundle state;

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeBundle(this.state);
   }

   /**
    * Reads only the superclass part of the parcel here, leaving state unset.
    */
   public SavedBundleState2(Parcel parcel) {
      super(parcel);
   }

   public SavedBundleState2(Parcelable superState) {
      super(superState);
   }
}
