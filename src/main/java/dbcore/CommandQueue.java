package dbcore;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

import app.viewutils.ViewUtils;

/**
 * The "DBComm" commit thread of one database (AbstractDatabase.commandQueue), moved here from
 * com.braladex.lib.MemDatabase.DBCommitTask. AbstractDatabase.dispatchFlags merges requests into
 * pendingFlags and pendingCount and starts the thread for the first one.
 */
public class CommandQueue implements Runnable{

        // thread manager for commits postponed
        public final AbstractDatabase database; // threadCloser for async commits

        public volatile int pendingCount = 0;
        public int pendingFlags = 0;

        public CommandQueue(AbstractDatabase database) {
            this.database = database;
        }

        /**
         * Accumulates the flags for the running thread. It returns true only for the request that
         * finds no pending work, so only one commit thread is started per idle period.
         */
        public synchronized boolean isStartNew(int flags){
            pendingFlags |= flags;
            return  pendingCount++ == 0;
        }

        /**
         * Joins a running commit thread instead of committing directly. It returns false when
         * nothing is pending, and the caller then commits itself.
         */
        public synchronized boolean tryQueue(int flags){
            if (pendingCount > 0 ){
                pendingFlags |= flags;
                pendingCount++;
                return true;
            }
            else return  false;
        }

        /**
         * Runs the commits queued through processFlags(flags & 4). After the first COMMIT it wakes
         * every 3 seconds and commits again only while new requests have arrived. For example, two
         * requests within the first sleep raise pendingCount to 2, so wasCount 1 differs and a
         * second COMMIT runs; the next quiet sleep then ends the loop. The final closeHandle(false)
         * releases the reference taken when the thread was started.
         */
        public void run() {
            MemDatabase db = (MemDatabase) database;
            /* First commit */
            int res = db.exec("COMMIT");

            ViewUtils notifier = AbstractDatabase.notifier;
            if (notifier != null){
                // Bits 1 or 8 (mask 9) notify when COMMIT returned a positive result, and bit 0x10
                // notifies when it returned 0. A negative result never notifies.
                if ((res > 0 && (pendingFlags & 9 ) !=0) ||
                    (res == 0 && (pendingFlags & 0x10 ) !=0))
                    notifier.notifyWidgetDataChanged();
            }

            boolean stop = false;
            int wasCount =1;
            /* Further commits - wait and stop once no new work arrived */
            while(true){
                // An interrupt ends the loop at the next check without a further COMMIT, and the
                // counters are reset.
                try {
                    Thread.sleep(3000);
                }catch (InterruptedException e){
                    stop = true;
                }
                synchronized(this){
                    if (wasCount == pendingCount || stop){
                        pendingCount = 0;
                        pendingFlags = 0;
                        break;
                    }
                    wasCount = pendingCount;
                }
                res = db.exec("COMMIT");
                if (notifier != null){
                    if ((res > 0 && (pendingFlags & 9 ) !=0) ||
                        (res == 0 && (pendingFlags & 0x10 ) !=0)    )
                        notifier.notifyWidgetDataChanged();
                }
                // Requests that arrived while this COMMIT ran start another wait-and-commit round.
                // The counters are cleared only under the lock, so a caller racing with the end
                // either joins this round or sees pendingCount 0 and commits itself.
                synchronized(this){
                    if (wasCount != pendingCount ){
                        continue;
                    }
                    pendingCount = 0;
                    pendingFlags = 0;
                }
                break;
            }
            db.closeHandle(false);
        }
}
