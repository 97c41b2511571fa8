package checksum;

import storage.DbFiles;

import java.util.zip.CRC32;

/** Checksum of a book name; a name that can't name a book (DbFiles.parseName) has none. */
public final class Checksum {

    /** The CRC-32 of name in hex, or null when name can't name a book. */
    public static String compute(String name) {
        if (DbFiles.parseName(name) == null) {
            return null;
        }
        CRC32 crc = new CRC32();
        crc.update(name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return Long.toHexString(crc.getValue());
    }
}
