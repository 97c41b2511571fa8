package com.talnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import app.base.AppUtils;

import com.braladex.MemDatabase;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The set-up the screen tests share: the device's storage and the app's files where the app keeps them. */
public final class TestStorage {
    /**
     * Mounts the external folders (Robolectric knows no state for them), copies the procedures, the
     * book template and the settings database into the app's db folder and opens the settings.
     */
    public static void prepare(Context context) {
        for (File dir : context.getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        }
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

    /** A new book made from the template, opened. */
    public static MemDatabase newBook(String name) {
        String dir = SettingsStore.dbPath;
        assertEquals(0, MemDatabase.openAndApply(dir, dir + "/", name, "mwn", null));
        return (MemDatabase) SettingsStore.openDatabase(name);
    }
}
