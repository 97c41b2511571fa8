/*
 * Extends ArrayAdapter with a mode, fixed by the constructor, that decides its ids: the
 * four-argument constructor sets mode 1, where each position is its own id and ids are reported
 * stable, while the three-argument one sets mode 0 and keeps the ArrayAdapter defaults.
 */
package com.talnerel;

import android.content.Context;
import android.widget.ArrayAdapter;

// mode 1 reports the positions as stable ids
public final class ModeArrayAdapter <T> extends ArrayAdapter<T> {
    /**
     * Final, so the mode a constructor picks holds for the adapter's whole lifetime.
     */
    public final int mode;
    
    public ModeArrayAdapter(Context context, int resource,
            int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
        mode = 1;
    }
    
    @Override
    public long getItemId (int position) {
        switch (mode) {
            case 1:
                return position;
            default:
                return super.getItemId(position);
        }
    } 
    
    @Override
    public boolean hasStableIds () {
        switch (mode) {
            case 1:
                return true;
            default:
                return super.hasStableIds();
        }
    } 

    public ModeArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
        mode = 0;
    }
}
