package com.talnerel;

import android.content.Context;
import android.location.Location;
import android.os.Message;

import com.braladex.MemDatabase;

/**
 * The one-time location lookup of a new location item of the main list (ItemListFragment
 * startAction(true)): once the providers give a fix, item itemId of the open book gets the fix's
 * geo text and date, the book is let go and the main screen shows the item again (message 15).
 */
public final class FileLookup extends LocationTracker implements LocationCallback {
    public int itemId = -1;

    public FileLookup() {
        super(null);
        callback = this;
    }

    /** Whether a provider can be asked; a null context means the application's. */
    public final boolean isAvailable(Context context) {
        return initProviders(context != null ? context : MyContext.getContext());
    }

    @Override
    public void onLocationUpdate(Location location, int source, int samples) {
        stop();
        if (location != null && database != null && itemId != -1) {
            MemDatabase memDatabase = (MemDatabase) database;
            memDatabase.exec(memDatabase.formatCommand(11, "0," + itemId + ",0x7FFFFFFFFFFFFFFF,%s",
                    describeLocation(context, location, source, samples)));
            MessageHandler handler = AbstractPagerActivity.activeSession;
            if (handler != null && AbstractPagerActivity.mainActivity != null) {
                Message message = handler.obtainMessage(15);
                message.arg1 = itemId;
                handler.sendMessage(message);
            }
        }
        releaseDatabase();
    }

    @Override
    public void onFailure(int oid, String message) {
        stop();
        releaseDatabase();
    }
}
