package com.talnerel;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Small helpers of the item list (ItemListFragment): a spinner adapter over a string-array
 * resource, and the address the geocoder finds for a text.
 */
public final class UiHelper {

    public static ArrayAdapter<CharSequence> createSpinnerAdapter(Context context, int arrayId) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, arrayId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** The first address line found for the text, or "" when none is found. */
    public static String lookupAddress(Context context, String text) {
        try {
            List<Address> found = new Geocoder(context).getFromLocationName(text, 1);
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                return found.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
        }
        return "";
    }
}
