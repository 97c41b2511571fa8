package command;

import com.braladex.AbstractDatabase;

import dbcore.Checksum;

/**
 * Runs one stored procedure, by its number in AbstractDatabase.commandNames, on a book of a folder
 * (opened and closed around the call).
 */
public final class CommandRunner {
    /** The first column of the first row the procedure answers; -1 when the book can't be opened or no row comes back. */
    public static int count(int command, String dir, String dbName, String args) {
        return Checksum.queryFirstInt(dir, dbName, "EXEC " + AbstractDatabase.commandNames[command] + " " + args);
    }
}
