package files;

/**
 * What a content uri names (AbstractPagerActivity.queryFileInfo): its path, or its display name
 * when there is no path, and its size in bytes.
 */
public final class FileInfo {
    public final int kind;
    public Object path;
    public long size;

    public FileInfo(int kind) {
        this.kind = kind;
    }
}
