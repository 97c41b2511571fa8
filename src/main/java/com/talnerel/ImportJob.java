/*
 * Holds one DatabaseTask input: a source name, the cursor of records to copy and an alias that is
 * kept only when it differs from the name, so a null alias means copy within the same database.
 */
package com.talnerel;

import com.braladex.RSetCursor;

public final class ImportJob {
    public String alias = null;
    public final String name;
    public RSetCursor cursor = null;

    public ImportJob(String name, RSetCursor cursor, String alias) {
        this.name = name;
        if (!name.equals(alias)) {
            this.alias = alias;
        }
        this.cursor = cursor;
    }
}
