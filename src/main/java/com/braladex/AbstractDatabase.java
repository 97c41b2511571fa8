package com.braladex;

import android.os.AsyncTask;

import tasks.ProgressSink;

import app.viewutils.ViewUtils;

/**
 * Base class for native-backed databases.
 * Extended by {@link MemDatabase} to provide native database bindings via JNI.
 * Manages database lifecycle, handle reference counting, path resolution,
 * and async command execution queue.
 */
public abstract class AbstractDatabase {

    /** Procedure names used in EXEC commands */
    public static final String[] commandNames = {
        "get_conflicts",
        "get_conflict_cause",
        "mn_flags_date_update",
        "mwm_sql_proc5",
        "mn_blob_markupblk_add",
        "mn_blobs_pos_change",
        "mn_grid_update",
        "mul_select_unselect",
        "mn_grid_rfr",
        "mn_grid_delete_get_tracenum",
        "mn_reminder_rfr",
        "mn_grid_add_update",
        "mn_get_object", "mn_blob_grid_rfr", "mn_grid_add",
        "mn_delete_class", "mn_update_class",
        "mn_classes_rfr",
        "mn_get_all_tags",
        "mn_grid_item_move",
        "mn_tags",
        "mn_classes_add",
        "mn_simple_cmd",
        "name_values_op",
        "settings_sql_proc1",
        "settings_sql_proc2",
        "mn_blob_add",
        "mn_blob_sizes_get",
        "is_find_flags_and_class",
        "mn_blob_export",
        "check_if_link_parent_exists",
        "mn_reminder_add",
        "mn_grid_mul_select_op",
        "mn_search_rfr",
        "mwm_sql_proc6",
        "mn_date_update",
        "mn_startobjects_get",
        "mwm_sql_proc9",
        "mn_goforward",
        "COMMIT",
        "sync_get_device_info",
        "mn_blob_pending_read_set",
        "mn_get_blob_sync_list",
        "mn_object_add",
        "update_dbset_structure",
        "mn_get_reminder_events",
        "mn_grid_tree_copy",
        "mn_update_and_get_tracenum",
        "mn_geotrack_newloc_rfr",
        "mn_geotracks_get",
        "mn_geofences_rfr",
        "mn_widgets_rfr",
        "dir_file_selection",
        "check_doc_integrity",
        "get_trace_to_root",
        "mn_classid_update",
        "mn_gobackto",
        "mn_set_trace_to_object",
        "update_db_structure",
        "mn_grid_link_existingobject",
        "mn_sum_rfr",
        "mn_get_class_id",
        null
    };

    /** Path to the database file */
    public final String dbPath;

    /** Open parameter passed to the native open call; cleared once opened */
    public String key;

    /** Cached native path of type 1 */
    public String filePath;

    /** Cached native path of type 2 */
    public String journalPath;

    /** Native handle to the database instance */
    public long handle = 0L;

    /** Reference count for database lifecycle management */
    public volatile int refCount = 0;

    /** While nonzero, processFlags does nothing */
    public volatile int busy = 0;

    /** If true, the database's folder under dbDirectory is deleted on close */
    public boolean deleteOnClose = false;

    /** If true, the engine reports three progress units per byte it stores (DbBlobTask scales by 3) */
    public boolean tripleProgress = false;

    /** Root directory for per-database folders */
    public static String dbDirectory;

    /** Background command queue for async database operations */
    public final dbcore.CommandQueue commandQueue = new dbcore.CommandQueue(this);

    /** UI view utilities for widget data change notifications */
    public static ViewUtils notifier;

    /** Active async progress task */
    public static AsyncTask progressTask;

    /**
     * Slots 0 to 7 are the only ones ProgressUpdate reads from this array.
     */
    public static final ProgressSink[] progressTasks = new ProgressSink[8];

    /**
     * Creates a new database instance with the given path and open parameter.
     * @param path path to the database file
     * @param key open parameter passed to the native open call
     */
    public AbstractDatabase(String path, String key) {
        this.dbPath = path;
        this.key = key;
    }

    /**
     * Runs the COMMIT procedure according to the flags, unless busy is set.
     * Bit 2 commits at once, bit 4 queues the commit on a background thread.
     * Widgets are notified for bits 1 or 8 when rows changed, or bit 16 when none did.
     * @param flags command execution flags bitmask
     * @return 0 for queued or skipped operations, otherwise the commit result
     */
    public final int processFlags(int flags) {
        // While busy, even bit 2 commits nothing; the caller gets the same 0 as for a queued
        // request.
        if (this.busy == 0) {
            return dispatchFlags(flags);
        }
        return 0;
    }

    /**
     * Not guarded by busy. Bit 2 wins over bit 4, so flags 6 commit at once and queue nothing.
     * this must be a MemDatabase.
     */
    public final int dispatchFlags(int flags) {
        if ((flags & 2) != 0) {
            String command = commandNames[39];
            int result = ((MemDatabase) this).exec(command);

            ViewUtils notifier = AbstractDatabase.notifier;
            // Negative commit results never notify.
            if (notifier != null && (result > 0 && (flags & 9) != 0 || result == 0 && (flags & 16) != 0)) {
                notifier.notifyWidgetDataChanged();
            }
            return result;
        }

        if ((flags & 4) != 0) {
            dbcore.CommandQueue queue = this.commandQueue;
            boolean startThread = false;
            synchronized (queue) {
                // Requests that arrive before the worker runs are merged into one pending flag
                // set.
                queue.pendingFlags = flags | queue.pendingFlags;
                // Only the request that finds the count at 0 starts a thread; later ones only add
                // flags.
                startThread = queue.pendingCount++ == 0;
            }

            if (startThread) {
                // refCount is raised for the worker before it starts.
                this.refCount++;
                new Thread((ThreadGroup) null, (Runnable) this.commandQueue, "DBComm").start();
            }
            return 0;
        }

        // Without bits 2 and 4, the queue may take the request; if it does not, the commit runs
        // here.
        if (this.commandQueue.tryQueue(flags)) {
            return 0;
        }

        String command = commandNames[39];
        int result = ((MemDatabase) this).exec(command);

        ViewUtils notifier = AbstractDatabase.notifier;
        if (notifier != null && (result > 0 && (flags & 9) != 0 || result == 0 && (flags & 16) != 0)) {
            notifier.notifyWidgetDataChanged();
        }
        return result;
    }

    /**
     * Sets the progress task and passes a step value to the native layer.
     * @param task task that receives progress callbacks
     * @param total total amount; divided by 100 and capped at 10485760
     */
    public final void setProgress(ProgressSink task, long total) {
        if (handle == 0L) {
            return;
        }
        progressTask = (AsyncTask) task;
        long MAX_WORK_UNITS = 10485760L;
        // For example, 500 gives 5, and 2,000,000,000 gives 20,000,000, which is capped to
        // 10,485,760. The cap keeps the int cast lossless, but negative totals pass through
        // uncapped.
        long units = total / 100L;
        if (units > MAX_WORK_UNITS) {
            units = MAX_WORK_UNITS;
        }
        this.runTask((int) units);
    }

    /**
     * Hands the progress step value to the implementation.
     * @param taskFlags progress step value
     */
    public abstract void runTask(int taskFlags);

    /**
     * "/data/db/archive.tar.db" gives "archive.tar". Only the last dot counts, and a name without
     * a dot is kept whole.
     */
    public final String getFileName() {
        String path = this.dbPath;
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash != -1) {
            path = path.substring(lastSlash + 1);
        }
        int lastDot = path.lastIndexOf('.');
        if (lastDot != -1) {
            path = path.substring(0, lastDot);
        }
        return path;
    }

    public final String getJournalDir() {
        String journalPath = ((MemDatabase) this).getJournalPath();
        // One trailing '/' is removed, so "/x/notes/" becomes "/x/notes" and lastIndexOf('/')
        // finds the parent folder. Returns null when closed and nothing is cached.
        if (journalPath != null && journalPath.endsWith("/")) {
            journalPath = journalPath.substring(0, journalPath.length() - 1);
        }
        return journalPath;
    }
}
