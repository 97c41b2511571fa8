/*
 * Builds and refreshes home screen note widgets. updateWidget reads a widget's config word from
 * SettingsStore, picks a layout from its style bits, then turns three optional parts on or off by
 * flag bits: a label, a button bar whose buttons open ComplexNoteActivityLight in different modes,
 * and a list fed by MWMWidgetService. Taps on list items return as LIST_ACTION broadcasts, which
 * onReceive turns into an activity start. onUpdate refreshes only after its readiness checks pass,
 * and onDeleted removes the widget's stored entries.
 */
package com.talnerel.light;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import app.viewutils.ViewUtils;

import com.talnerel.AbstractPagerActivity;
import com.talnerel.LabelCount;
import com.talnerel.MWMWidgetService;
import com.talnerel.SettingsStore;

public class MWMLightWidgetProvider extends AppWidgetProvider {
   /**
    * The extras go onto the caller's intent, and its data is then set to its own URI form.
    * PendingIntent matching compares data but not extras, so with request code 0 each distinct set
    * of extras still gets its own PendingIntent instead of reusing the first one.
    */
   public static PendingIntent buildNoteIntent(Context context, Intent intent, String dbname, int oid, int flag, int wid)
   {
      intent.putExtra("CompNoteOid", oid);
      intent.putExtra("CNDBName", dbname);
      intent.putExtra("WCNMode", flag);
      intent.putExtra("StateId", wid);

      intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
      return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
   }

   public static void updateWidget(Context context, Intent intent, Intent reminder, Class cls,
                                    AppWidgetManager manager, int appWidgetId)
   {
      LabelCount lcount = SettingsStore.getLabelCount(appWidgetId);
      // Field 1 is the config word; -1 means the widget has no record.
      int config = SettingsStore.getFieldInt(appWidgetId, 1);
      String pkg = context.getPackageName();
      RemoteViews views;
      // A widget without a record, or with a kind no layout is mapped to, gets the plain style 1
      // layout (RemoteViews cannot inflate layout -1).
      int layout = 2131493030;

      if (config != -1) {
         // a layout kind saved for the style takes precedence over the default mapping
         int style = (config & 0xF0000) >> 16;
         // Each style has its own saved kind at key style * 7 + 850: style 0 reads key 850 and
         // style 1 reads key 857.
         int kind = SettingsStore.getIntFrom(style * 7 + 850, -1, SettingsStore.settingsDb);
         if (kind == -1) {
            // With no saved kind, bit 0x10 is folded into the style before mapping, so style 1
            // with the bit becomes case 17 and kind 2.
            if ((config & 0x10) != 0) {
               style |= 0x10;
            }
            switch (style) {
            case 0:
               kind = 1;
               break;
            case 1:
               kind = 2;
               break;
            case 2:
               kind = 3;
               break;
            case 16:
               kind = 4;
               break;
            case 17:
               kind = 2;
               break;
            case 18:
               kind = 3;
               break;
            default:
               break;
            }
         }
         // The bit is then added to the kind whatever its source. Style 1 with the bit gives kind
         // 2, then 18, then layout 2131493035. An unmapped style keeps kind -1, and -1 | 0x10 is
         // still -1, so the default layout stays.
         if ((config & 0x10) != 0) {
            kind |= 0x10;
         }
         // Kinds 1 to 4 are the plain layouts and 17 to 20 the 0x10 variants. Any other kind, or
         // config -1, keeps the style 1 layout.
         switch (kind) {
         case 1:
            layout = 2131493030;
            break;
         case 2:
            layout = 2131493031;
            break;
         case 3:
            layout = 2131493032;
            break;
         case 4:
            layout = 2131493033;
            break;
         case 17:
            layout = 2131493034;
            break;
         case 18:
            layout = 2131493035;
            break;
         case 19:
            layout = 2131493036;
            break;
         case 20:
            layout = 2131493037;
            break;
         default:
            break;
         }
      }

      views = new RemoteViews(pkg, layout);
      int state = SettingsStore.getFieldInt(appWidgetId, 1);
      // Bit 0x800000 shows the label, with text from entry field 0 and, when group setting 854 is
      // not -1, that color at full alpha.
      boolean flag = state != -1 ? (state & 0x800000) != 0 : false;

      if (flag) {
         views.setTextViewText(R.id.widgetLabel, SettingsStore.getEntryField(appWidgetId, 0));
         int color = SettingsStore.getGroupInt(appWidgetId, 854);

         if (color != -1) {
            views.setTextColor(R.id.widgetLabel, color | 0xFF000000);
         }
         views.setViewVisibility(R.id.widgetLabel, View.VISIBLE);
      }

      state = SettingsStore.getFieldInt(appWidgetId, 1);
      // The sign bit 0x80000000 turns on the button bar.
      flag = state != -1 ? (state & 0x80000000) != 0 : false;
      if (flag) {
         // The low four bits choose the interface: 3 swaps the nav view for the plan view, and 2
         // or 4 swap the def view for the nti view.
         int cval = config & 0xF;
         int mode = 0;
         int stateId = -1;

         if (cval == 3) {
            views.setViewVisibility(R.id.navInterface, View.GONE);
            views.setViewVisibility(R.id.planInterface, View.VISIBLE);
         } else
            if (cval == 2 || cval == 4) {
               views.setViewVisibility(R.id.defInterface, View.GONE);
               views.setViewVisibility(R.id.ntiInterface, View.VISIBLE);
            }

         // Resulting pairs: cval 2 gives mode 0x40000000 and state id equal to the widget id; cval
         // 4 gives 0x40000000 and -2; cval 3 gives 0x20000000 and -1; any other value gives 0 and
         // -1.
         if (cval == 2) {
            mode = 1073741824;
            stateId = appWidgetId;
         }

         if (cval == 4) {
            mode = 1073741824;
            stateId = -2;
         } else if (cval == 3) {
            mode = 536870912;
         }
         views.setViewVisibility(R.id.widgetButtonBar, View.VISIBLE);

         // The buttons add 4 to 7 to the mode, so with cval 2 the first button sends 0x40000004.
         // All four reuse one intent, but each different WCNMode changes its URI data, so each
         // button keeps its own PendingIntent.
         views.setOnClickPendingIntent(R.id.widgetButtonFirst, buildNoteIntent(context, intent, lcount.label, lcount.count, mode | 4, stateId));
         views.setOnClickPendingIntent(R.id.widgetButtonLast, buildNoteIntent(context, intent, lcount.label, lcount.count, mode | 5, stateId));
         views.setOnClickPendingIntent(R.id.widgetButtonPrev, buildNoteIntent(context, intent, lcount.label, lcount.count, mode | 6, stateId));
         views.setOnClickPendingIntent(R.id.widgetButtonStop, buildNoteIntent(context, intent, lcount.label, lcount.count, mode | 7, stateId));

         // The reminder intent carries only the database name, and its data is likewise set from
         // its own URI.
         reminder.putExtra("CNDBName", lcount.label);
         reminder.setData(Uri.parse(reminder.toUri(Intent.URI_INTENT_SCHEME)));
         PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, reminder, PendingIntent.FLAG_IMMUTABLE);
         views.setOnClickPendingIntent(R.id.widgetButtonAlarm, pendingIntent);
      } else {
         views.setViewVisibility(R.id.widgetButtonBar, View.GONE);
      }

      state = SettingsStore.getFieldInt(appWidgetId, 1);
      // Bit 0x80 turns on the list.
      flag = state != -1 ? (state & 0x80) != 0 : false;
      if (flag) {
         Intent serviceIntent = new Intent(context, MWMWidgetService.class);
         serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
         // Data taken from the extras makes the service intent differ between widgets, so each
         // widget gets its own adapter instead of sharing one.
         serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
         views.setRemoteAdapter(appWidgetId, R.id.complexWidgetList, serviceIntent);
         views.setViewVisibility(R.id.complexWidgetList, View.VISIBLE);
         // The empty view replaces the list whenever the adapter has no items.
         views.setEmptyView(R.id.complexWidgetList, R.id.emptyWidgetList);

         Intent clickIntent = new Intent(context, cls);
         clickIntent.setAction("com.talnerel.LIST_ACTION");
         clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
         clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
         // The template is mutable so the fill-in intent of each list item can merge in the oid
         // and database name extras that onReceive reads; FLAG_UPDATE_CURRENT replaces the extras
         // of an existing match.
         PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent,
               PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
         views.setPendingIntentTemplate(R.id.complexWidgetList, pendingIntent);
      } else {
         views.setViewVisibility(R.id.complexWidgetList, View.GONE);
         views.setViewVisibility(R.id.emptyWidgetList, View.GONE);
      }
      // The whole RemoteViews replaces whatever the widget showed before.
      manager.updateAppWidget(appWidgetId, views);
   }

   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                               int appWidgetId, Bundle newOptions)
   {
      super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
      // Rebuilds through the same path as onUpdate but skips its readiness checks.
      Intent intent = new Intent(context, ComplexNoteActivityLight.class);
      Intent reminder = ViewUtils.createReminderIntent(context);
      updateWidget(context, intent, reminder, MWMLightWidgetProvider.class, appWidgetManager, appWidgetId);
   }

   @Override
   public final void onDeleted(Context context, int[] appWidgetIds)
   {
      int cval;
      int config;
      String cmd;
      String str;
      String title;
      if (appWidgetIds != null) {
         for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            config = SettingsStore.getFieldInt(appWidgetId, 1);
            // A widget with flag 0x40 and interface 2 sets setting 991 to -2.
            if (config != -1 && (config & 0x40) != 0 && (config & 0xF) == 2) {
               SettingsStore.setInt(991, -2);
            }

            // lookupId gives the widget's stored index, or -1 when it has none.
            cval = SettingsStore.lookupId(appWidgetId);
            if (cval != -1) {
               // drop the ";<widget> <index>" entry from the stored widget map
               cmd = SettingsStore.getStringFrom(848, SettingsStore.settingsDb, null);
               str = ";" + appWidgetId + " " + cval + ";";
               int pos = cmd.indexOf(str);
               if (pos != -1) {
                  pos = pos + str.length() - 1;
                  title = cmd.substring(0, pos - (str.length() - 1));
                  title += cmd.substring(pos);
                  SettingsStore.putString(SettingsStore.settingsDb, 848, title, false);
                  // The indexed settings are removed only when the map entry was found.
                  SettingsStore.remove(cval);
               }
            }
         }
      }
      super.onDeleted(context, appWidgetIds);
   }

   @Override
   public final void onReceive(Context context, Intent intent)
   {
      // Only LIST_ACTION is handled; a missing database name skips the launch, and a missing oid
      // defaults to -1.
      if (intent != null && "com.talnerel.LIST_ACTION".equals(intent.getAction())) {
         int oid = intent.getIntExtra("com.talnerel.EXTRA_OID", -1);
         String dbname = intent.getStringExtra("com.talnerel.EXTRA_DBNAME");
         if (dbname != null) {
            Intent launchIntent = new Intent(context, ComplexNoteActivityLight.class);
            launchIntent.putExtra("CompNoteOid", oid);
            launchIntent.putExtra("CNDBName", dbname);
            launchIntent.putExtra("WCNMode", 0);
            // NEW_TASK is needed to start an activity from a receiver's context, which has no
            // task.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
         }
      }
      // Calling super still dispatches the standard widget broadcasts to onUpdate, onDeleted and
      // onAppWidgetOptionsChanged.
      super.onReceive(context, intent);
   }

   @Override
   public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                              int[] appWidgetIds)
   {
      int i;
      // A refresh needs initSampleName to return true and getVersionCode to return -1; if
      // initSampleName fails, settingsDb is cleared.
      boolean isReady = AbstractPagerActivity.initSampleName(context);

      if (isReady) {
         if (AbstractPagerActivity.getVersionCode(context) != -1) {
            isReady = false;
         }
      } else {
         SettingsStore.settingsDb = null;
      }
      if (isReady) {
         Intent intent = new Intent(context, ComplexNoteActivityLight.class);
         Intent reminder = ViewUtils.createReminderIntent(context);
         int length = appWidgetIds.length;

         for (i = 0; i < length; i++) {
            int appWidgetId = appWidgetIds[i];
            updateWidget(context, intent, reminder, MWMLightWidgetProvider.class, appWidgetManager, appWidgetId);
         }
      }
      super.onUpdate(context, appWidgetManager, appWidgetIds);
   }
}
