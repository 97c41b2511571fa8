/*
 * Tests the database layer under Robolectric. Assets are copied into files/db as the app does at
 * start. Books are then made from the template, settings are written and read back after the
 * handle is closed, and opens are checked to fail when nothing is installed. Each test starts with
 * the device storage mounted and ends by clearing the open-database map and the settings handle.
 */
package dbcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import app.base.AppUtils;

import com.braladex.MemDatabase;
import com.talnerel.SettingsStore;
import com.talnerel.TestStorage;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database layer through the engine's stand-in: books, settings store, missing files. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // Robolectric knows no state for the external dirs that SettingsStore.init asks about.
    @Before
    public void mountExternalDirs() {
        TestStorage.mountStorage(context);
    }

    // Robolectric keeps the app's statics from one test to the next.
    @After
    public void forgetOpenDatabases() {
        Checksum.openDatabases.clear();
        SettingsStore.settingsDb = null;
    }

    // Copies assets into files/db as the app does at start.
    private String install(String... assets) {
        // The activity is only built, never set up, because copyAsset needs nothing more than it
        // as a context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        for (String asset : assets) {
            assertTrue(AppUtils.copyAsset(activity, asset, true, "db/" + asset));
        }
        return context.getFilesDir() + "/db";
    }

    @Test
    public void newBookIsMadeFromTemplate() {
        String dir = install("mwn.db");
        // A name containing a colon is refused with -101, while the plain name "Plans" returns 0.
        assertEquals(-101, MemDatabase.openAndApply(dir, dir + "/", "a:b", "mwn", null));
        assertEquals(0, MemDatabase.openAndApply(dir, dir + "/", "Plans", "mwn", null));
        // The book made just above must now open with a nonzero handle.
        assertNotEquals(0L, Checksum.openWithMode(dir, "Plans", "", false));
        assertEquals(6, Checksum.findOpenDatabase("Plans").getFlags(false));
    }

    @Test
    public void settingSurvivesReopen() {
        install("settings.db", "MNotesProc/settings_sql_proc2_v0.sql");
        assertTrue(SettingsStore.init(context));
        SettingsStore.putString(SettingsStore.settingsDb, 150, "red", false);
        // The second write to key 150 replaces the first, so "blue" is expected after reopening.
        SettingsStore.putString(SettingsStore.settingsDb, 150, "blue", false);
        ((MemDatabase) SettingsStore.settingsDb).closeHandle(true);
        assertTrue(SettingsStore.openSettings());
        assertEquals("blue", SettingsStore.getString(150));
        // Key 151 was never written, so the given default -1 comes back.
        assertEquals(-1, SettingsStore.getIntFrom(151, -1, SettingsStore.settingsDb));
    }

    @Test
    public void missingFilesDoNotOpen() {
        // No assets are installed here, so init fails, and both lookups return null instead of
        // throwing.
        assertFalse(SettingsStore.init(context));
        assertNull(SettingsStore.getString(150));
        assertNull(SettingsStore.openDatabase("mwn"));
    }
}
