package tasks;

/**
 * A task that the database engine reports progress to. MemDatabase.ProgressUpdate, called from
 * native code, hands the amount done to the active task (negative slot) or to progressTasks[slot].
 */
public interface ProgressSink {
    void onProgress(long progress);
}
