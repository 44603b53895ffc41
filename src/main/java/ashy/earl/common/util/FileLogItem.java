/*
 * A pooled, reusable log record. obtain() pops an item from a shared singly linked free list, or
 * allocates one when the list is empty. recycle() clears the fields and pushes the item back.
 * levelToString() maps the L level constants to one-letter tags.
 */
package ashy.earl.common.util;

class FileLogItem {
    public int level;
    public String tag;
    public String msg;
    public Throwable e;
    public long time;
    public long tid;

    private FileLogItem mNext;


    /**
     * Guards sPool and sPoolSize, because obtain() and recycle() may run on different threads.
     */
    private static final Object POOL_LOCK = new Object();
    private static FileLogItem sPool = null;
    private static int sPoolSize = 0;
    private static final int MAX_POOL_SIZE = 50;

    public static FileLogItem obtain() {
        FileLogItem log = null;
        synchronized (POOL_LOCK) {
            if (sPool != null) {
                log = sPool;
                sPool = log.mNext;
                log.mNext = null;
                sPoolSize--;
            } else {
                log = new FileLogItem();
            }
            return log;
        }
    }

    /**
     * Fields are cleared before pooling so a recycled item holds no old message or Throwable. When
     * 50 items are already pooled the item is simply dropped for the garbage collector.
     */
    public void recycle() {
        clearForReuse();
        synchronized (POOL_LOCK) {
            if (sPoolSize < MAX_POOL_SIZE) {
                mNext = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    private void clearForReuse() {
        level = 0;
        tag = null;
        msg = null;
        e = null;
        time = 0;
        tid = 0;
    }


    /**
     * Any value outside VERBOSE..ERROR maps to "?", for example 0 from a cleared item.
     */
    public static String levelToString(int level) {
        String ret = "?";
        switch (level) {
            case L.VERBOSE:
                ret = "V";
                break;
            case L.DEBUG:
                ret = "D";
                break;
            case L.INFO:
                ret = "I";
                break;
            case L.WARN:
                ret = "W";
                break;
            case L.ERROR:
                ret = "E";
                break;
        }
        return ret;
    }
}
