/*
 * Gathers app-level setup and view helpers in one class. The static widget methods look up placed
 * widgets, filter them by a group stored in their settings, and have the light widget provider
 * rebuild them. getDeviceInfo lazily builds a shared device record whose id is the hex SHA-256 of
 * device identifiers. loadConfig builds a MetricsSyncer once, caches it in Logger.syncer, refills
 * its slot arrays from stored ';'-separated strings, and then starts a session that may queue a
 * StatsCollector. The instance methods adjust a View's frame, visibility, alpha and matrices,
 * probing each platform member once and remembering the outcome in static fields.
 */
package app.viewutils;

import format.SqlFormatter;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import androidx.core.view.ViewCompat;

import callbacks.ViewCallback;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.google.android.gms.dynamite.DynamiteModule;
import com.talnerel.AbstractPagerActivity;
import com.talnerel.DataUtils;
import com.talnerel.DecodeTask;
import com.talnerel.ListItemState;
import com.talnerel.MetricsSyncer;
import com.talnerel.MyContext;
import com.talnerel.PeriodStats;
import com.talnerel.PositionState;
import com.talnerel.R;
import com.talnerel.ReminderActivity;
import com.talnerel.SelectionState2;
import com.talnerel.SettingsStore;
import com.talnerel.StatsCollector;
import com.talnerel.StatsSummary;
import com.talnerel.SunTimesCalculator;
import com.talnerel.SyncStatus;
import com.talnerel.ViewSettings;
import com.talnerel.light.MWMLightWidgetProvider;

import common.GeoUriParseResult;


import core.Logger;

import fallback.FallbackRecorder;

import io.appmetrica.analytics.AppMetrica;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import metrics.MetricsRecorder;

import com.talnerel.Group;


public class ViewUtils implements ViewCallback {

    /**
     * Reflective handle for View.setFrame. setFrameChecked stays true after the first lookup even
     * when it failed and this is null, so the lookup never repeats.
     */
    public static Method setFrameMethod;
    public static boolean setFrameChecked;
    /**
     * Reflective handle for View's mViewFlags field. viewFlagsChecked keeps the lookup to a single
     * attempt in the same way as setFrameChecked.
     */
    public static Field mViewFlagsField;
    public static boolean viewFlagsChecked;
    /**
     * These three flags start true and switch to false after the first NoSuchMethodError. From
     * then on the matching method skips the newer API for the rest of the process.
     */
    public static boolean transformMatrixAvailable = true;
    public static boolean inverseMatrixAvailable = true;
    public static boolean alphaApiAvailable = true;
    public static ViewUtils sCachedHelper;

    /**
     * getInstance creates the singleton only once this is non-null. Because it is volatile, a
     * value set on one thread is seen by threads calling getInstance.
     */
    public static volatile Context sProvider;
    public static volatile ViewUtils sInstance;
    /**
     * Component class used to find placed widgets. configActivityClass is the target of the
     * configure intent in updateWidget, and both must be assigned before updateWidget or
     * updateAllWidgets runs.
     */
    public static Class widgetProviderClass;
    public static Class configActivityClass;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating one. While
     * sProvider is null, this logs and returns null, and a later call can still succeed.
     */
    public static ViewUtils getInstance() {
        if(sInstance == null) {
            synchronized (ViewUtils.class) {
                if(sInstance == null) {
                    if(sProvider == null) {
                        Log.i("MWMLib", "MWME_228");
                    } else {
                        sInstance = new ViewUtils();
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds the intent that updateWidget hands to the widget provider. The "AddReminder" action
     * is what separates it from other intents aimed at ReminderActivity.
     */
    public static Intent createReminderIntent(Context context) {
        Intent intentNewAddObj = new Intent(context, ReminderActivity.class);
        intentNewAddObj.setAction("AddReminder");
        return intentNewAddObj;
    }

    /**
     * Asks every placed widget to refetch the complexWidgetList collection. It does nothing when
     * no provider class is set or no widget is placed.
     */
    public void notifyWidgetDataChanged() {
        Class cls = widgetProviderClass;
        if(cls != null) {
            AppWidgetManager appWidgetManagerInstance = AppWidgetManager.getInstance(MyContext.getContext());
            ComponentName componentName = new ComponentName(MyContext.getContext(), (Class<?>) cls);
            int[] appWidgetIds = appWidgetManagerInstance.getAppWidgetIds(componentName);
            if(appWidgetIds != null && appWidgetIds.length > 0) {
                appWidgetManagerInstance.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.complexWidgetList);
            }
        }
    }

    /**
     * i is the widget id and i2 a group filter. Field 1 of the widget's settings is a packed int,
     * and -1 there means the widget has no config, so it is left alone.
     */
    public static void updateWidget(AppWidgetManager appWidgetManager, int i, int i2) {
        int widgetConfig = SettingsStore.getFieldInt(i, 1);
        if(widgetConfig == -1) {
            return;
        }
        // Bits 16 to 19 (mask 983040, 0xF0000) hold the widget's group. For a config of 196736
        // (0x30080), 196736 & 983040 = 196608, and shifting right by 16 gives group 3.
        int i3 = (983040 & widgetConfig) >> 16;
        // A filter of -1 lets every configured widget through. Any other filter updates only
        // widgets whose group equals it, so a filter of 2 skips the group-3 widget above.
        if(i2 != -1) {
            if(i2 != i3) {
                return;
            }
        }
        // A null view is pushed first, then the provider builds the layout from the configure and
        // reminder intents and applies it to this widget id.
        appWidgetManager.updateAppWidget(i, null);
        MWMLightWidgetProvider.updateWidget(MyContext.getContext(), new Intent(MyContext.getContext(), (Class<?>) configActivityClass), createReminderIntent(MyContext.getContext()), widgetProviderClass, appWidgetManager, i);
        // Bit 128 marks widgets that show the list collection, and only those get a data-changed
        // call. In the 0x30080 example, 196736 & 128 = 128, so the list refreshes.
        if((widgetConfig & 128) != 0) {
            appWidgetManager.notifyAppWidgetViewDataChanged(i, R.id.complexWidgetList);
        }
    }

    /**
     * Runs updateWidget for every placed widget with i as the group filter. Pass -1 to update all
     * of them regardless of group.
     */
    public static void updateAllWidgets(int i) {
        AppWidgetManager appWidgetManagerInstance = AppWidgetManager.getInstance(MyContext.getContext());
        int[] appWidgetIds = appWidgetManagerInstance.getAppWidgetIds(new ComponentName(MyContext.getContext(), (Class<?>) widgetProviderClass));
        if(appWidgetIds != null) {
            if(appWidgetIds.length > 0) {
                for(int i2 = 0; i2 < appWidgetIds.length; i2++) {
                    updateWidget(appWidgetManagerInstance, appWidgetIds[i2], i);
                }
            }
        }
    }

    /**
     * Removes rules tied to key str from every placed widget. Each widget whose field 2 equals str
     * has field 3 set to "-1", and it is re-rendered only when setField returns a positive count.
     */
    public static void refreshWidgets(String str) {
        AppWidgetManager appWidgetManagerInstance = AppWidgetManager.getInstance(MyContext.getContext());
        Class cls = widgetProviderClass;
        if(cls != null) {
            ComponentName componentName = new ComponentName(MyContext.getContext(), (Class<?>) cls);
            int[] appWidgetIds = appWidgetManagerInstance.getAppWidgetIds(componentName);
            if(appWidgetIds != null) {
                if(appWidgetIds.length > 0) {
                    for(int i = 0; i < appWidgetIds.length; i++) {
                        SettingsStore.removeRulesFor(appWidgetIds[i], str);
                        int i2 = appWidgetIds[i];
                        String cfgKey = SettingsStore.getField(SettingsStore.lookupId(i2), 2);
                        if(cfgKey != null && cfgKey.equals(str) && SettingsStore.setField("-1", i2, 3) > 0) {
                            // Passing -1 as the filter bypasses the group check, so the changed
                            // widget is always redrawn.
                            updateWidget(appWidgetManagerInstance, appWidgetIds[i], -1);
                        }
                    }
                }
            }
        }
        // This cleanup under id -2 runs even when no provider class is set or no widget exists.
        SettingsStore.removeRulesFor(-2, str);
    }

    /**
     * Returns 1.0 whatever the arguments are.
     */
    public float getDefaultScale(float f, float width) {
        return 1.0f;
    }

    /**
     * The insets controller's implementation depends on the SDK level.
     */
    public ViewUtils(View view) {
        // The returned controller is discarded, so the instance keeps no state from the view.
        ViewCompat.getWindowInsetsController(view);
    }

    public ViewUtils() {
    }

    /**
     * Empty ViewCallback implementation: resets are ignored.
     */
    @Override
    public void onReset() {
    }

    /**
     * Empty ViewCallback implementation: every event id and payload is ignored.
     */
    @Override
    public void onEvent(int i, Serializable data) {
    }

    /**
     * Finds the module version to use. remoteVersion is the remote version, and selection becomes
     * 1 when a remote version exists. When there is none, localVersion gets the bundled descriptor
     * version, and selection becomes -1 if that is non-zero. If both are 0, selection keeps its
     * default.
     */
    public DynamiteModule.VersionPolicy.SelectionResult loadModuleVersion(Context context, String str, DynamiteModule.VersionPolicy.IVersions versions) {
        DynamiteModule.VersionPolicy.SelectionResult selection = new DynamiteModule.VersionPolicy.SelectionResult();
        selection.remoteVersion = DynamiteModule.getRemoteVersion(context, str);
        // A remote version always wins, and the local version is then never queried. For example,
        // remote 5 gives selection 1, while remote 0 with local 3 gives selection -1.
        if(selection.remoteVersion != 0) {
            selection.selection = 1;
        } else {
            selection.localVersion = DynamiteModule.getLocalVersion(context, str);
            if(selection.localVersion != 0) {
                selection.selection = -1;
            }
        }
        return selection;
    }

    /**
     * Builds the shared record only on the first call and stores it in GeoUriParseResult.instance,
     * which later calls return unchanged. The key starts from Build.MODEL and may gain
     * identifiers, each joined with "_": the telephony device id below SDK 23, Build.SERIAL up to
     * SDK 25, and ANDROID_ID when it is non-empty.
     */
    public static GeoUriParseResult getDeviceInfo() {
        if(GeoUriParseResult.instance == null) {
            GeoUriParseResult deviceInfo = new GeoUriParseResult(14);
            GeoUriParseResult.instance = deviceInfo;
            deviceInfo.viewUtils = new ViewUtils();
            deviceInfo.appContext = new MyContext();
            Context context = MyContext.getContext();
            String deviceKey = Build.MODEL;
            if(deviceKey == null) {
                deviceKey = "";
            }
            String strSerial = "";
            // Below SDK 23, the telephony device id is appended if one is available. A null
            // manager or a null id only logs, and the key stays as it is.
            if(Build.VERSION.SDK_INT < 23) {
                TelephonyManager telephonyManager = null;
                if(context != null) {
                    telephonyManager = (TelephonyManager) context.getSystemService("phone");
                }
                String deviceId = telephonyManager != null ? telephonyManager.getDeviceId() : null;
                if(deviceId == null) {
                    Log.i("BralaDexLib", "MWM_52");
                } else {
                    strSerial = deviceId;
                }
                if(strSerial.length() > 0) {
                    deviceKey = SqlFormatter.concat(deviceKey, "_", strSerial);
                }
            }
            // strSerial is reassigned inside this condition. On SDK 22 a device can therefore get
            // both the telephony id and the serial appended, one after the other.
            if(Build.VERSION.SDK_INT <= 25 && (strSerial = Build.SERIAL) != null && strSerial.length() > 0) {
                deviceKey = SqlFormatter.concat(deviceKey, "_", strSerial);
            }
            String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if(string != null && string.length() > 0) {
                deviceKey = SqlFormatter.concat(deviceKey, "_", string);
            }
            // the device id is the hex SHA-256 of the collected key
            byte[] bytes = deviceKey.getBytes();
            MessageDigest messageDigestSHA256 = null;
            try {
                messageDigestSHA256 = MessageDigest.getInstance("SHA-256");
            } catch(NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            messageDigestSHA256.update(bytes, 0, bytes.length);
            byte[] digest = messageDigestSHA256.digest();
            StringBuffer stringBuffer = new StringBuffer();
            if(digest != null) {
                for(int i = 0; i < digest.length; i++) {
                    // Adding 256 forces a three-digit hex string, and dropping its first character
                    // keeps two digits with a leading zero. Byte 0x0A gives 10 + 256 = 266, which
                    // is "10a", so "0a" is appended, and each byte always adds exactly two
                    // characters.
                    stringBuffer.append(Integer.toHexString((digest[i] & 0xff) + 256).substring(1));
                }
            }
            deviceInfo.deviceId = digest != null ? stringBuffer.toString() : null;
        }
        return GeoUriParseResult.instance;
    }

    /**
     * Builds the MetricsSyncer on the first successful call and returns the cached one afterwards.
     * When the settings database or the device record is missing, it returns a fresh
     * FallbackRecorder(0) without caching it, so the next call tries again.
     */
    public static MetricsRecorder loadConfig() {
        if(Logger.syncer == null) {
            getInstance();
            GeoUriParseResult deviceInfo = getDeviceInfo();
            if(SettingsStore.settingsDb == null || deviceInfo == null) {
                return new FallbackRecorder(0);
            }
            MetricsSyncer metricsSyncer = new MetricsSyncer();
            metricsSyncer.textSlots = new ViewSettings[7];
            metricsSyncer.intSlots = new ListItemState[3];
            metricsSyncer.rateSlots = new PeriodStats[22];
            metricsSyncer.accumSlots = new SyncStatus[9];
            metricsSyncer.timerSlots = new SunTimesCalculator[20];
            metricsSyncer.hitSlots = new PositionState[58];
            metricsSyncer.lastSyncMicros = 0L;
            metricsSyncer.lastTickTime = 0L;
            metricsSyncer.tickInterval = 604800;
            metricsSyncer.lastRemoteInterval = 604800;
            metricsSyncer.fallbackInterval = 0;
            metricsSyncer.sampleCount = 0;
            metricsSyncer.pending = new SelectionState2();
            metricsSyncer.nextSyncTime = 0L;
            metricsSyncer.successCount = 0;
            metricsSyncer.failCount = 0;
            metricsSyncer.remoteState = -1;
            metricsSyncer.busy = false;
            metricsSyncer.syncPending = true;
            metricsSyncer.xorKeyA = new byte[]{-75, -31, -10, -30, -26, -10, -32, -25, -82, -109};
            metricsSyncer.xorKeyB = new byte[]{-29, -10, -31, -6, -4, -9, -109};
            metricsSyncer.sink = deviceInfo;
            // Every slot is filled with a default object first, so each index stays non-null when
            // the stored text is absent or a parse stops early.
            for(int i = 0; i < 7; i++) {
                metricsSyncer.textSlots[i] = new ViewSettings();
            }
            for(int i2 = 0; i2 < 3; i2++) {
                metricsSyncer.intSlots[i2] = new ListItemState();
            }
            for(int i3 = 0; i3 < 22; i3++) {
                metricsSyncer.rateSlots[i3] = new PeriodStats();
            }
            for(int i4 = 0; i4 < 9; i4++) {
                metricsSyncer.accumSlots[i4] = new SyncStatus();
            }
            for(int i5 = 0; i5 < 20; i5++) {
                metricsSyncer.timerSlots[i5] = new SunTimesCalculator();
            }
            for(int i6 = 0; i6 < 58; i6++) {
                metricsSyncer.hitSlots[i6] = new PositionState();
            }
            metricsSyncer.pending.history = new ArrayList<>();
            metricsSyncer.pending.pending = new ArrayList<>();
            metricsSyncer.pending.entries = new ArrayList<>();
            // Published before the stored values are read. This lets the nested loadConfig call
            // further down find the cache and return this same syncer instead of building another.
            Logger.syncer = metricsSyncer;
            GeoUriParseResult sink = metricsSyncer.sink;
            String storedStart = sink.getValue(0);
            String storedTick = sink.getValue(1);
            // no stored start time means first run
            boolean firstRun = storedStart.length() == 0 || storedTick.length() == 0;
            if(firstRun) {
                Date date = new Date();
                Random random = new Random();
                // Milliseconds times 1000 plus a random 0 to 999 fills the microsecond digits. A
                // clock at 1,000 ms gives a value between 1,000,000 and 1,000,999.
                metricsSyncer.lastSyncMicros = date.getTime() * 1000L + random.nextInt(1000);
                metricsSyncer.lastTickTime = MetricsSyncer.currentTickTime();
                AbstractDatabase database = SettingsStore.settingsDb;
                // The table number depends on the database file name: 25 for "settings", 23 for
                // any other name.
                int table = database.getFileName().equals("settings") ? 25 : 23;
                MemDatabase memDatabase = (MemDatabase) database;
                // processFlags(5) runs only when the insert reports more than zero affected rows.
                if(memDatabase.exec(memDatabase.buildExecCommand(table, "1,9000,10000,NULL")) > 0) {
                    database.processFlags(5);
                }
                // Stores both times under keys 0 and 1, so the next start finds them and takes the
                // restore branch.
                metricsSyncer.putLong(0, metricsSyncer.lastSyncMicros);
                metricsSyncer.putLong(1, metricsSyncer.lastTickTime);
            } else {
                // A non-numeric stored value makes parseLong throw NumberFormatException. Nothing
                // here catches it, so it leaves loadConfig after Logger.syncer has already been
                // set.
                metricsSyncer.lastSyncMicros = Long.parseLong(storedStart);
                metricsSyncer.lastTickTime = Long.parseLong(storedTick);
                // stored slots are ';'-separated fields; a slot is taken only if every field was present
                for(int i = 10; i < 17; i++) {
                    ViewSettings viewSettings = new ViewSettings();
                    // rest and token are one-element arrays passed to nextToken with ';' as the
                    // separator, and each call supplies the next field in token[0]. Keys 10 to 16
                    // map to textSlots 0 to 6.
                    String[] rest = {sink.getValue(i)};
                    if(rest[0].length() > 0) {
                        String[] token = new String[1];
                        boolean parsed;
                        // parsed becomes true only from the first field, and any later missing
                        // field clears it. A partly present slot therefore keeps its default
                        // object.
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            viewSettings.title = token[0];
                            parsed = true;
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            viewSettings.timestamp = Long.parseLong(token[0]);
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            viewSettings.enabled = token[0].equals("1");
                        } else {
                            parsed = false;
                        }
                        if(parsed) {
                            metricsSyncer.textSlots[i - 10] = viewSettings;
                        }
                    }
                }
                // Keys 250 to 252 map to intSlots 0 to 2. Each needs a time, an index and a
                // "1"/other visibility flag.
                for(int i = 250; i < 253; i++) {
                    ListItemState listItemState = new ListItemState();
                    String[] rest = {sink.getValue(i)};
                    if(rest[0].length() > 0) {
                        String[] token = new String[1];
                        boolean parsed;
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            listItemState.lastTime = Long.parseLong(token[0]);
                            parsed = true;
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            listItemState.selectedIndex = Integer.parseInt(token[0]);
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            listItemState.visible = token[0].equals("1");
                        } else {
                            parsed = false;
                        }
                        if(parsed) {
                            metricsSyncer.intSlots[i - 250] = listItemState;
                        }
                    }
                }
                // Keys step by two, from 300 up to 342, giving 22 rateSlots. (i - 300) / 2 picks
                // the index, so key 342 maps to slot 21. Each stored string needs six fields.
                for(int i = 300; i < 344; i += 2) {
                    PeriodStats periodStats = new PeriodStats();
                    String[] rest = {sink.getValue(i)};
                    if(rest[0].length() > 0) {
                        String[] token = new String[1];
                        boolean parsed;
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            periodStats.totalA = Double.parseDouble(token[0]);
                            parsed = true;
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            periodStats.countA = Integer.parseInt(token[0]);
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            periodStats.totalB = Double.parseDouble(token[0]);
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            periodStats.startTime = Long.parseLong(token[0]);
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            periodStats.enabled = token[0].equals("1");
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            periodStats.countB = Integer.parseInt(token[0]);
                        } else {
                            parsed = false;
                        }
                        if(parsed) {
                            metricsSyncer.rateSlots[(i - 300) / 2] = periodStats;
                        }
                    }
                }
                // Keys 500 to 508 map to accumSlots 0 to 8, with four fields each.
                for(int i = 500; i < 509; i++) {
                    SyncStatus syncStatus = new SyncStatus();
                    String[] rest = {sink.getValue(i)};
                    if(rest[0].length() > 0) {
                        String[] token = new String[1];
                        boolean parsed;
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            syncStatus.startTime = Long.parseLong(token[0]);
                            parsed = true;
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            syncStatus.state = Integer.parseInt(token[0]);
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            syncStatus.endTime = Long.parseLong(token[0]);
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            syncStatus.enabled = token[0].equals("1");
                        } else {
                            parsed = false;
                        }
                        if(parsed) {
                            metricsSyncer.accumSlots[i - 500] = syncStatus;
                        }
                    }
                }
                // Keys 600 to 619 map to timerSlots 0 to 19, with three fields each.
                for(int i = 600; i < 620; i++) {
                    SunTimesCalculator sunTimesCalculator = new SunTimesCalculator();
                    String[] rest = {sink.getValue(i)};
                    if(rest[0].length() > 0) {
                        String[] token = new String[1];
                        boolean parsed;
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            sunTimesCalculator.sunriseMillis = Long.parseLong(token[0]);
                            parsed = true;
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            sunTimesCalculator.sunsetMillis = Long.parseLong(token[0]);
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            sunTimesCalculator.status = Integer.parseInt(token[0]);
                        } else {
                            parsed = false;
                        }
                        if(parsed) {
                            metricsSyncer.timerSlots[i - 600] = sunTimesCalculator;
                        }
                    }
                }
                // Keys 750 to 807 map to hitSlots 0 to 57, with two fields each: a timestamp and a
                // count.
                for(int i = 750; i < 808; i++) {
                    PositionState positionState = new PositionState();
                    String[] rest = {sink.getValue(i)};
                    if(rest[0].length() > 0) {
                        String[] token = new String[1];
                        boolean parsed;
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            positionState.timestamp = Long.parseLong(token[0]);
                            parsed = true;
                        } else {
                            parsed = false;
                        }
                        if(MetricsSyncer.nextToken(rest, token, ';')) {
                            positionState.count = Integer.parseInt(token[0]);
                        } else {
                            parsed = false;
                        }
                        if(parsed) {
                            metricsSyncer.hitSlots[i - 750] = positionState;
                        }
                    }
                }
            }
            // These are set after both branches, so any earlier values are replaced on every
            // build.
            metricsSyncer.lastRemoteInterval = 604800;
            metricsSyncer.sampleCount = 28;
            metricsSyncer.fallbackInterval = 21600;
            // On a first run the tick interval is 3 and is also written to key 2. Otherwise
            // settings 9002 supplies it, falling back to 604800 when that setting reads -1.
            if(firstRun) {
                metricsSyncer.tickInterval = 3;
                sink.putInt(2, 3);
            } else {
                int interval = SettingsStore.getIntFrom(9002, -1, SettingsStore.settingsDb);
                metricsSyncer.tickInterval = interval != -1 ? interval : 604800;
                // Setting 9949 overrides lastRemoteInterval only when present. Without it, the
                // 604800 set just above stays.
                int remoteInterval = SettingsStore.getIntFrom(9949, -1, SettingsStore.settingsDb);
                if(remoteInterval != -1) {
                    metricsSyncer.lastRemoteInterval = remoteInterval;
                }
            }
            MetricsSyncer syncer = Logger.syncer;
            String prefix = SettingsStore.appIdentifier;
            // Key 16 gets the app identifier followed by "GP". A null identifier leaves just "GP".
            syncer.putString(16, (prefix == null ? "" : prefix) + "GP");
            // Logger.syncer was assigned above, so this block runs on the building call, and the
            // nested loadConfig returns that cached syncer.
            if(Logger.syncer != null) {
                getInstance();
                GeoUriParseResult session = getDeviceInfo();
                getInstance();
                MetricsRecorder metricsRecorderLoadConfig = loadConfig();
                // beginSession is paired with endSession at the end of this block, and all
                // recorder writes below happen between them.
                session.beginSession();
                // Slot 795 is reset only when the recorder reports itself active, and that case is
                // logged.
                if(metricsRecorderLoadConfig.isActive()) {
                    metricsRecorderLoadConfig.resetSlot(795);
                    Log.i("MWMPro", "MWM_221");
                }
                metricsRecorderLoadConfig.putString(12, "Android");
                // Locale.US keeps the SDK level in ASCII digits on every device locale.
                metricsRecorderLoadConfig.putString(13, String.format(Locale.US, "%d", new Object[]{Integer.valueOf(Build.VERSION.SDK_INT)}));
                metricsRecorderLoadConfig.putString(11, session.deviceId);
                metricsRecorderLoadConfig.updateSlot(600);
                metricsRecorderLoadConfig.resetSlot(750);
                StatsSummary summary = new StatsSummary();
                File file = new File(SettingsStore.dbPath);
                // Lists files under the database path. A null or empty result reports a summary
                // with zero note count and zero state instead of starting collection.
                Group[] entries = AbstractPagerActivity.listDbFiles(MyContext.getContext(), file, false, null);
                if(entries != null && entries.length != 0) {
                    // Collection is considered only when no StatsCollector exists yet, so a second
                    // loadConfig build cannot queue a second one.
                    if(StatsCollector.instance == null) {
                        // setting 42 holds the time (decimal or 0x hex) before which collection waits
                        boolean postponed = false;
                        String nextRun = SettingsStore.getString(42);
                        if(nextRun != null && !nextRun.isEmpty()) {
                            int radix = 10;
                            // A "0x" or "0X" prefix switches to base 16, so "0x1F" parses as 31.
                            // Unparseable text becomes 0, which is never later than now and so
                            // never postpones.
                            if(nextRun.startsWith("0x") || nextRun.startsWith("0X")) {
                                nextRun = nextRun.substring(2);
                                radix = 16;
                            }
                            long parseLong;
                            try {
                                parseLong = Long.parseLong(nextRun, radix);
                            } catch(NumberFormatException e) {
                                e.printStackTrace();
                                parseLong = 0L;
                            }
                            // Compared with the current epoch milliseconds: only a stored time
                            // still in the future postpones collection.
                            postponed = parseLong > new Date().getTime();
                        }
                        if(!postponed) {
                            // The collector is published before its DecodeTask is queued on
                            // DataUtils.defaults, so the check above sees it.
                            StatsCollector.instance = new StatsCollector();
                            DecodeTask decodeTask = new DecodeTask();
                            DataUtils.defaults.enqueue(decodeTask, StatsCollector.instance, true, -1);
                        }
                    }
                } else {
                    summary.noteCount = 0;
                    summary.state = 0;
                    StatsCollector.reportStats(summary);
                }
                session.endSession();
            }
            // The deferred deeplink requests run only on the call that builds the syncer, not on
            // cached returns.
            AppMetrica.requestDeferredDeeplink(new DeepLinkCallback());
            AppMetrica.requestDeferredDeeplinkParameters(new DeepLinkParamsCallback());
        }
        // Holds the syncer built on this call or an earlier one.
        return Logger.syncer;
    }

    /**
     * After the first NoSuchMethodError this falls back to getAlpha for the rest of the process,
     * which reads the plain alpha, not the transition alpha.
     */
    public float getTransitionAlpha(View view) {
        if(alphaApiAvailable) {
            try {
                return view.getTransitionAlpha();
            } catch(NoSuchMethodError unused) {
                alphaApiAvailable = false;
            }
        }
        return view.getAlpha();
    }

    /**
     * Sets the view's bounds through the private setFrame, found once by reflection. If the lookup
     * failed, every call does nothing.
     */
    public void setViewFrame(View view, int i, int i2, int i3, int i4) {
        if(!setFrameChecked) {
            try {
                Class cls = Integer.TYPE;
                Method declaredMethod = View.class.getDeclaredMethod("setFrame", cls, cls, cls, cls);
                setFrameMethod = declaredMethod;
                declaredMethod.setAccessible(true);
            } catch(NoSuchMethodException e) {
                Log.i("ViewUtilsApi19", "Failed to retrieve setFrame method", e);
            }
            setFrameChecked = true;
        }
        Method method = setFrameMethod;
        if(method != null) {
            try {
                method.invoke(view, new Integer(i), new Integer(i2), new Integer(i3), new Integer(i4));
            } catch(IllegalAccessException unused) {
            } catch(InvocationTargetException e2) {
                throw new RuntimeException(e2.getCause());
            }
        }
    }

    /**
     * The return after a successful call stops setAlpha from also running. Only a missing method
     * reaches the plain alpha fallback.
     */
    public void setTransitionAlpha(View view, float f) {
        if(alphaApiAvailable) {
            try {
                view.setTransitionAlpha(f);
                return;
            } catch(NoSuchMethodError unused) {
                alphaApiAvailable = false;
            }
        }
        view.setAlpha(f);
    }

    /**
     * Writes mViewFlags directly. It clears the bits in mask 12 (binary 1100) and ORs in i, so i
     * should use only those bits; View.VISIBLE, INVISIBLE and GONE are 0, 4 and 8.
     */
    public void setViewVisibility(View view, int i) {
        if(!viewFlagsChecked) {
            try {
                Field declaredField = View.class.getDeclaredField("mViewFlags");
                mViewFlagsField = declaredField;
                declaredField.setAccessible(true);
            } catch(NoSuchFieldException unused) {
                Log.i("ViewUtilsApi19", "fetchViewFlagsField: ");
            }
            viewFlagsChecked = true;
        }
        Field field = mViewFlagsField;
        if(field != null) {
            try {
                // For flags 0b1101 and i = 4: 0b1101 & ~0b1100 = 0b0001, and OR 0b0100 gives
                // 0b0101, leaving the other bits unchanged.
                field.setInt(view, i | ((~12) & field.getInt(view)));
            } catch(IllegalAccessException unused2) {
            }
        }
    }

    /**
     * Applies the matrix to the view's drawing. Once the method is found missing, later calls do
     * nothing and no fallback is tried.
     */
    public void setViewAnimationMatrix(View view, Matrix matrix) {
        if(transformMatrixAvailable) {
            try {
                view.setAnimationMatrix(matrix);
            } catch(NoSuchMethodError unused) {
                transformMatrixAvailable = false;
            }
        }
    }

    /**
     * transformMatrixToLocal updates the given matrix. When the method is missing the matrix is
     * returned to the caller unchanged, and later calls skip the attempt.
     */
    public void setViewInverseMatrix(View view, Matrix matrix) {
        if(inverseMatrixAvailable) {
            try {
                view.transformMatrixToLocal(matrix);
            } catch(NoSuchMethodError unused) {
                inverseMatrixAvailable = false;
            }
        }
    }
}
