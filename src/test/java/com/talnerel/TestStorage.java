package com.talnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import app.base.AppUtils;

import com.braladex.MemDatabase;
import com.talnerel.light.ComplexNoteActivityLight;
import com.talnerel.light.MainActivityLight;

import dbcore.Checksum;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The set-up the screen tests share: the device's storage, the app's files where the app keeps them, its statics. */
public final class TestStorage {
    /**
     * Mounts the external folders, copies the procedures, the
     * book template and the settings database into the app's db folder and opens the settings.
     */
    public static void prepare(Context context) {
        mountStorage(context);
        Activity host = Robolectric.buildActivity(Activity.class).get();
        try {
            for (String asset : context.getAssets().list("MNotesProc")) {
                assertTrue(AppUtils.copyAsset(host, "MNotesProc/" + asset, true, "db/MNotesProc/" + asset));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        assertTrue(AppUtils.copyAsset(host, "mwn.db", true, "db/mwn.db"));
        assertTrue(AppUtils.copyAsset(host, "settings.db", true, "db/settings.db"));
        assertTrue(SettingsStore.init(context));
    }

    /** The device's external folders mounted (Robolectric knows no state for them), as on a device. */
    public static void mountStorage(Context context) {
        for (File dir : context.getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        }
    }

    /** Robolectric keeps the app's statics from one test of a class to the next: back to how the app starts. */
    public static void forgetStatics() {
        Checksum.openDatabases.clear();
        SettingsStore.settingsDb = null;
        AbstractPagerActivity.currentDb = null;
        AbstractPagerActivity.pendingDb = null;
        AbstractPagerActivity.mainActivity = null;
        DataUtils.defaults.idZeroListener = null;
        AbstractPagerActivity.viewMode = 0;
        SavedPosition.clearCache();
        ComplexNoteActivityLight.editMode = 0;
        ComplexNoteActivityLight.clipboardFragment = null;
        ComplexNoteActivityLight.editorStyle = 0;
        ComplexNoteActivityLight.viewModeChoice = -1;
        ReminderActivity.mode = 0;
        ShadowPausedAsyncTask.reset();
    }

    /** Starts the main screen (an intent may be null) and lets its loader thread and messages finish. */
    public static MainActivityLight startMainScreen(Intent intent) throws InterruptedException {
        MainActivityLight main = Robolectric.buildActivity(MainActivityLight.class, intent).setup().get();
        for (int i = 0; i < 100 && main.loadingDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A new book made from the template, opened. */
    public static MemDatabase newBook(String name) {
        String dir = SettingsStore.dbPath;
        assertEquals(0, MemDatabase.openAndApply(dir, dir + "/", name, "mwn", null));
        return (MemDatabase) SettingsStore.openDatabase(name);
    }
}
