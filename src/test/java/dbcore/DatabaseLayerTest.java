package dbcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.talnerel.SettingsStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The database layer through the engine's stand-in: books, the settings store, a missing file. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // Robolectric knows no state for the external dirs that SettingsStore.init asks about.
    @Before
    public void mountExternalDirs() {
        for (File dir : context.getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        }
    }

    // Puts assets into files/db as the app copies them at start.
    private String install(String... assets) throws Exception {
        File dir = new File(context.getFilesDir(), "db");
        for (String asset : assets) {
            File file = new File(dir, asset);
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(asset)) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dir.getPath();
    }

    @Test
    public void bookRunsCommandAndRowsReadBack() throws Exception {
        String dir = install("mwn.db", "MNotesProc/name_values_op_v0.sql");
        assertNotEquals(0L, Checksum.openWithMode(dir, "mwn", "", false));
        MemDatabase book = Checksum.findOpenDatabase("mwn");
        assertEquals(6, book.getFlags(false));
        assertEquals(1, book.exec(book.formatCommand(23, "3,4,NULL,%s", "it's \"new\"")));
        RSetCursor cursor = book.queryCursor(book.buildExecCommand(23, "2,4,NULL,NULL"));
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("it's \"new\"", cursor.getString(0));
        cursor.close();
        assertEquals(1, book.exec(book.buildExecCommand(39, "")));
        book.closeHandle(true);
    }

    @Test
    public void settingSurvivesReopen() throws Exception {
        install("settings.db", "MNotesProc/settings_sql_proc2_v0.sql");
        SettingsStore.settingsDb = null;
        assertTrue(SettingsStore.init(context));
        SettingsStore.putString(SettingsStore.settingsDb, 150, "red", false);
        SettingsStore.putString(SettingsStore.settingsDb, 150, "blue", false);
        ((MemDatabase) SettingsStore.settingsDb).closeHandle(true);
        assertTrue(SettingsStore.openSettings());
        assertEquals("blue", SettingsStore.getString(150));
        assertEquals(-1, SettingsStore.getIntFrom(151, -1, SettingsStore.settingsDb));
        ((MemDatabase) SettingsStore.settingsDb).closeHandle(true);
    }

    @Test
    public void missingFilesDoNotOpen() {
        SettingsStore.settingsDb = null;
        assertFalse(SettingsStore.init(context));
        assertNull(SettingsStore.getString(150));
        assertNull(SettingsStore.openDatabase("mwn"));
    }
}
