package tasks;

/**
 * Work on a database's files that must wait until no open database holds that name
 * (MemDatabase.DBDeleter).
 */
public interface DBTask {
    int doDBTask();

    String getDBName();
}
