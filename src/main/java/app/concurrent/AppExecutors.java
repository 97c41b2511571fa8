/*
 * Lazily creates one shared AppExecutors with double-checked locking on the class. The shared
 * instance is built in mode 0, so its lock field holds an inner mode-1 instance that owns the
 * four-thread pool, while its own executor field stays null.
 */
package app.concurrent;

import app.base.AppUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutors extends AppUtils {
    /**
     * volatile makes the fully built instance visible to threads that return early without
     * entering the synchronized block.
     */
    public static volatile AppExecutors instance;
    public final Object lock;
    public ExecutorService executor;

    // Mode 1 creates the worker with its thread pool; any other mode wraps a new mode-1 instance.
    public AppExecutors(int mode) {
        super(0);
        switch (mode) {
            case 1:
                this.lock = new Object();
                this.executor = Executors.newFixedThreadPool(4, new ExecutorThreadFactory());
                break;
            default:
                this.lock = new AppExecutors(1);
                break;
        }
    }

    public static AppExecutors getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppExecutors.class) {
            if (instance == null) {
                instance = new AppExecutors(0);
            }
        }
        return instance;
    }
}
