package storage;

import com.braladex.MemDatabase;
import com.braladex.MemDbUtils;
import com.talnerel.SettingsStore;

import java.io.File;

/**
 * Book files in the books folder (SettingsStore.dbPath): a book "name" is the file name.db.
 */
public final class DbFiles {

    /** The file of book name, or null when there is none. */
    public static File findFile(String name) {
        if (name == null || SettingsStore.dbPath == null) {
            return null;
        }
        File file = new File(SettingsStore.dbPath, name + ".db");
        return file.isFile() ? file : null;
    }

    /** name itself when it can name a book, else null. */
    public static String parseName(String name) {
        return name != null && name.length() > 0 && MemDatabase.isValidName(name) ? name : null;
    }

    /** A utils object for an existing path; null for none. */
    public static MemDbUtils openUtils(String path) {
        return path != null && new File(path).exists() ? new MemDbUtils() : null;
    }
}
