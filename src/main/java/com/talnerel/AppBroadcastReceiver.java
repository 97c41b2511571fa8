package com.talnerel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Gets the delete intent of a geofence notification (MWMListenerService.postFenceNotification)
 * and hands it to the service as command 20 with the fence's book and id.
 */
public class AppBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.talnerel.intent.action.GEOFENCE_NOTIF_DISMISS".equals(intent.getAction())) {
            Intent command = new Intent(context, MWMListenerService.class);
            command.putExtra("cmd", 20);
            command.putExtra("dbname", intent.getStringExtra("dbname"));
            command.putExtra("oid", intent.getIntExtra("oid", -1));
            ContextCompat.startForegroundService(context, command);
        }
    }
}
