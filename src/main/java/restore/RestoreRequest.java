package restore;

/**
 * One book to be restored from an export file (DataUtils.importDatabase): the books folder
 * (source), the folder the book's own files go to (title), the folder the file is written to
 * (account), the book's name, the file name of the export, the template the book is made from
 * (options) and the expected version.
 */
public final class RestoreRequest {
    public Object source;
    public Object account;
    public Object dbName;
    public Object version;
    public Object fileName;
    public Object title;
    public Object options;
}
