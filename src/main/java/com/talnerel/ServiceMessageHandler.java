/*
 * Handles messages for MWMListenerService in two roles chosen by the constructor. Kind 0 shows the
 * text of message 1 as a toast. Kind 1 handles a start intent by its "cmd" extra: it may mark one
 * entry, rebuild service.fenceList from every qualifying database, then either start location
 * tracking through a LocationTracker or, with no fences, tear tracking down and schedule or cancel
 * alarms. Whenever service.started ends up true, the service stops itself with this request's
 * start id.
 */
package com.talnerel;

import android.app.Notification;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import app.base.AppUtils;
import android.content.pm.ServiceInfo;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ServiceMessageHandler extends Handler {
   /**
    * 0 for the toast handler on the default looper, 1 for the command handler bound to the given
    * looper.
    */
   public final int kind;
   public final MWMListenerService service;

   public ServiceMessageHandler(MWMListenerService service) {
      this.kind = 0;
      this.service = service;
   }

   public ServiceMessageHandler(MWMListenerService service, Looper looper) {
      super(looper);
      this.kind = 1;
      this.service = service;
   }

   @Override
   public final void handleMessage(Message msg) {
      MWMListenerService service = this.service;
      switch(this.kind) {
      case 0:
         super.handleMessage(msg);
         if(msg.what == 1) {
            Object text = msg.obj;
            if(text != null) {
               AppUtils.showToastAndLog(service, (String)text);
            }
         }
         return;
      default:
         // Kept so the service is stopped for this exact request.
         service.lastStartId = msg.arg1;
         Intent intent = (Intent)msg.obj;
         String dbDir = service.getFilesDir().getAbsolutePath() + "/db";
         int cmd = intent.getIntExtra("cmd", -1);
         done: {
            // cmd 20 stores flag 4194304 (bit 22) for one entry and passes its complement,
            // -4194305, to clearFenceFlags; it skips the rest of the handling.
            if(cmd == 20) {
               String dbName = intent.getStringExtra("dbname");
               int oid = intent.getIntExtra("oid", -1);
               MWMListenerService.saveEntryFlag(-1L, oid, dbName, 4194304);
               if(service.fenceList != null) {
                  service.clearFenceFlags(dbName, oid, -4194305);
               } else {
                  service.started = true;
               }
            } else {
               // cmd 10 and 12 keep the current list and go on to the fence check, and 12 stops
               // here when a list exists; any other cmd only marks the service stoppable when
               // there is no list.
               if(cmd != 11 && cmd != 21 && cmd != 22) {
                  if(cmd == 12) {
                     if(service.fenceList != null) {
                        break done;
                     }
                  } else if(cmd != 10) {
                     if(service.fenceList == null) {
                        service.started = true;
                     }
                     break done;
                  }
               } else {
                  if(cmd == 21) {
                     cmd = 11;
                  }
                  service.fenceList = null;
               }

               // rebuild the fence list from all databases
               if(service.fenceList == null && cmd != 22) {
                  service.nextCheckMillis = Long.MAX_VALUE;
                  Group[] entries = AbstractPagerActivity.listDbFiles(service, new File(dbDir), false, AbstractPagerActivity.getSampleNames(4));
                  if(entries != null) {
                     for(int i = 0; i < entries.length; i++) {
                        AbstractDatabase db = SettingsStore.openDatabase(entries[i].name);
                        if(db != null) {
                           // Databases marked deleteOnClose, with flags of 3 or less, or with
                           // setting 6 at 0 are skipped but still closed.
                           if(!db.deleteOnClose) {
                              MemDatabase database = (MemDatabase)db;
                              if(database.getFlags(false) > 3 && SettingsStore.getIntFrom(6, 0, db) != 0) {
                                 String command = database.formatCommand(50, "4,0,%s", entries[i].name);
                                 RSetCursor cursor = database.queryCursor(command);
                                 if(cursor != null) {
                                    if(cursor.rset.fieldCount > 0) {
                                       // The list is created only once some database returns
                                       // columns, so finding no fences leaves it null.
                                       if(service.fenceList == null) {
                                          service.fenceList = new ArrayList<>();
                                       }

                                       cursor.moveToFirst();
                                       // The first readFence follows moveToFirst, and the loop
                                       // repeats until the cursor is past the last row, so
                                       // readFence has to advance the cursor.
                                       service.readFence(cursor, db);
                                       while(!cursor.isAfterLast()) {
                                          service.readFence(cursor, db);
                                       }
                                    }

                                    cursor.close();
                                 }
                              }
                           }

                           ((MemDatabase)db).closeHandle(false);
                        }
                     }
                  }

                  // The active fence is reloaded from settings 11 and 12 after every rebuild.
                  service.activeOid = SettingsStore.getIntFrom(11, -1, SettingsStore.settingsDb);
                  service.activeDbName = SettingsStore.getStringFrom(12, SettingsStore.settingsDb, null);
               }

               ArrayList fences = service.fenceList;
               if(fences != null && fences.size() > 0) {
                  // On API 34 and later the service enters the foreground with the location type
                  // once, and alarmPending keeps this from repeating; a SecurityException drops
                  // tracking, cancels alarms and ends the request.
                  if(Build.VERSION.SDK_INT >= 34 && !service.alarmPending) {
                     try {
                        Notification notification = MWMAlarmService.buildForegroundNotification(service, 2131231045);
                        if(notification != null) {
                           service.startForeground(-5, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                        }
                     } catch (SecurityException e) {
                        service.geofenceState = null;
                        service.cancelAlarms();
                        service.started = true;
                        break done;
                     }

                     service.alarmPending = true;
                  }

                  // A tracker is built only when none exists and kept until a teardown nulls it;
                  // settings 18 and 19 give its task count and limit.
                  if(service.geofenceState == null) {
                     int recordCount = SettingsStore.getIntFrom(18, -1, SettingsStore.settingsDb);
                     int threshold = SettingsStore.getIntFrom(19, Integer.MAX_VALUE, SettingsStore.settingsDb);
                     LocationTracker tracker = new LocationTracker(service);
                     tracker.gpsEnabled = false;
                     tracker.networkEnabled = false;
                     tracker.lastLatitude = 0.0D;
                     tracker.lastLongitude = 0.0D;
                     tracker.sampleCount = 0;
                     tracker.flags = 0;
                     tracker.updateCount = 0;
                     tracker.interval = 0;
                     tracker.minTime = Integer.MAX_VALUE;
                     tracker.spare = 0;
                     tracker.minDistance = 0;
                     tracker.request = new int[3];
                     tracker.taskCount = -1;
                     tracker.taskLimit = Integer.MAX_VALUE;
                     tracker.pendingNotify = false;
                     tracker.gpsListener = new LocationFixListener(tracker);
                     tracker.networkListener = new LocationFixListener(tracker);
                     tracker.delayedTask = new MessageHandler(2, tracker);
                     tracker.callback = service;
                     tracker.taskCount = recordCount;
                     tracker.taskLimit = threshold;
                     service.geofenceState = tracker;
                  }

                  // False means no location provider could be started.
                  if(!service.geofenceState.initProviders(service)) {
                     // no provider available: report the last known fix and try again later
                     long now = new Date().getTime();
                     long lastReport = SettingsStore.getIntFrom(16, 0, SettingsStore.settingsDb) * 1000L;
                     // A report is shown for cmd 11, when none has been made yet, or an hour
                     // (3600000 ms) after the last one; setting 16 keeps that time in seconds.
                     if(cmd == 11 || lastReport == 0L || 3600000L + lastReport <= now) {
                        Handler handler = service.defaultHandler;
                        Message report = handler.obtainMessage(1);
                        Location fix = LocationTracker.loadCachedFix();
                        long fixTime;
                        if(fix != null) {
                           fixTime = fix.getTime();
                        } else {
                           fixTime = now;
                        }

                        report.obj = service.getString(2131821315, DateFormat.getDateTimeInstance().format(new Date(fixTime)));
                        handler.sendMessage(report);
                        SettingsStore.setInt(16, (int)(now / 1000L));
                     }

                     LocationWithIndex best = LocationTracker.getBestLocation(service);
                     service.onLocationUpdate(best, best.index, 0);
                     if(service.geofenceState.hasFlags()) {
                        service.geofenceState.stop();
                     }

                     service.geofenceState.releaseDatabase();
                     // The retry comes 60000 ms later when the last report was under 600000 ms
                     // ago, or when there was none, since the gap is then 0; otherwise it comes
                     // 600000 ms later. Example: a report 5 minutes ago gives a retry in one
                     // minute.
                     service.scheduleAlarm(10, now + (now - (lastReport == 0L ? now : lastReport) < 600000L ? 60000L : 600000L));
                     service.geofenceState = null;
                     service.started = true;
                  } else {
                     // Starts updates only if the tracker is not already running. For cmd 11, a
                     // running tracker is stopped and configured again.
                     if(!service.geofenceState.hasFlags()) {
                        service.geofenceState.configure(256, 3000, 1, 0);
                     } else if(cmd == 11) {
                        service.geofenceState.stop();
                        service.geofenceState.configure(256, 3000, 1, 0);
                     }

                     if(cmd == 11) {
                        // cmd 11 also pushes an immediate update with no fix.
                        service.onLocationUpdate(null, 0, 0);
                     }
                  }
               } else {
                  // With no fences, the tracker is stopped and released, and the active fence and
                  // notifications -2 and -3 are cleared.
                  LocationTracker tracker = service.geofenceState;
                  if(tracker != null) {
                     if(tracker.hasFlags()) {
                        service.geofenceState.stop();
                     }

                     service.geofenceState.releaseDatabase();
                  }

                  service.setActiveFence(-1, null);
                  MWMAlarmService.clearNotification(service, null, -2);
                  MWMAlarmService.clearNotification(service, null, -3);
                  service.geofenceState = null;
                  // The next check is scheduled at nextCheckMillis, which the rebuild first resets
                  // to Long.MAX_VALUE.
                  if(cmd != 22) {
                     service.scheduleAlarm(11, service.nextCheckMillis);
                  } else {
                     service.cancelAlarms();
                  }

                  service.started = true;
               }
            }
         }

         // Also reached through every break done.
         if(service.started) {
            service.stopSelf(msg.arg1);
         }
         return;
      }
   }
}
