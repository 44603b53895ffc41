/*
 * A static logging front end. d/v/i/w/e format the message and forward it to the single Loggable
 * installed by setupLogger, and they do nothing until one is set. AndroidLog writes to logcat.
 * AndLog fans out to several sinks. FileLog queues records to a file loop and writes them into a
 * fixed-size ring file with a text offset header. UiLog keeps a short in-memory list on the main
 * thread and pushes changes to an attached LogUi.
 */
package ashy.earl.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import ashy.earl.common.app.App;
import ashy.earl.common.closure.Earl;
import ashy.earl.common.closure.Method1_0;
import ashy.earl.common.closure.Params1;
import ashy.earl.common.task.MessageLoop;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class L {
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;


    /**
     * Held as the caller's array, not copied. A null or empty argument to disableTags clears the
     * filter.
     */
    private static String[] sDisableTags;

    public static void disableTags(String... tags) {
        if (tags == null || tags.length == 0) {
            sDisableTags = null;
        } else {
            sDisableTags = tags;
        }
    }

    private static Loggable sLoggable;

    public static void setupLogger(Loggable loggable) {
        sLoggable = loggable;
    }

    public static Loggable getLoggable() {
        return sLoggable;
    }

    /**
     * Returns false when no logger is installed or when tag equals one of the disabled tags. The
     * level argument is not used. The d/v/i/w/e methods shown here do not call this check.
     */
    public static boolean loggable(String tag, int level) {
        if (sLoggable == null) {
            return false;
        }

        // Read into a local once, so the loop sees one array even if disableTags swaps it
        // meanwhile.
        final String[] disableTags = sDisableTags;
        if (disableTags != null) {
            for (String t : disableTags) {
                if (tag.equals(t)) {
                    return false;
                }
            }
        }

        return true;
    }


    public static void d(String tag, String msg) {
        d(tag, null, msg, null);
    }

    public static void d(String tag, Throwable e, String msg) {
        d(tag, e, msg, null);
    }

    public static void d(String tag, String msgFormat, Object... args) {
        d(tag, null, msgFormat, args);
    }

    /**
     * Each level follows the same pattern. The message is formatted only when args is non-null.
     * The two-argument overloads pass null, so d("T", "100%") reaches the sink unformatted, while
     * d("T", "%d", 5) yields "5". An empty varargs call still formats.
     */
    public static void d(String tag, Throwable e, String msgFormat, Object... args) {
        // The logger is read once into a local, so a concurrent setupLogger(null) cannot null it
        // between the check and the call.
        final Loggable loggable = sLoggable;
        if (loggable == null) {
            return;
        }
        if (args != null) {
            msgFormat = String.format(Locale.CHINA, msgFormat, args);
        }
        loggable.d(tag, e, msgFormat);
    }


    public static void v(String tag, String msg) {
        v(tag, null, msg, null);
    }

    public static void v(String tag, Throwable e, String msg) {
        v(tag, e, msg, null);
    }

    public static void v(String tag, String msgFormat, Object... args) {
        v(tag, null, msgFormat, args);
    }

    public static void v(String tag, Throwable e, String msgFormat, Object... args) {
        final Loggable loggable = sLoggable;
        if (loggable == null) {
            return;
        }
        if (args != null) {
            msgFormat = String.format(Locale.CHINA, msgFormat, args);
        }
        loggable.v(tag, e, msgFormat);
    }


    public static void i(String tag, String msg) {
        i(tag, null, msg, null);
    }

    public static void i(String tag, Throwable e, String msg) {
        i(tag, e, msg, null);
    }

    public static void i(String tag, String msgFormat, Object... args) {
        i(tag, null, msgFormat, args);
    }

    public static void i(String tag, Throwable e, String msgFormat, Object... args) {
        final Loggable loggable = sLoggable;
        if (loggable == null) {
            return;
        }
        if (args != null) {
            msgFormat = String.format(Locale.CHINA, msgFormat, args);
        }
        loggable.i(tag, e, msgFormat);
    }


    public static void e(String tag, String msg) {
        e(tag, null, msg, null);
    }

    public static void e(String tag, Throwable e, String msg) {
        e(tag, e, msg, null);
    }

    public static void e(String tag, String msgFormat, Object... args) {
        e(tag, null, msgFormat, args);
    }

    public static void e(String tag, Throwable e, String msgFormat, Object... args) {
        final Loggable loggable = sLoggable;
        if (loggable == null) {
            return;
        }
        if (args != null) {
            msgFormat = String.format(Locale.CHINA, msgFormat, args);
        }
        loggable.e(tag, e, msgFormat);
    }


    public static void w(String tag, String msg) {
        w(tag, null, msg, null);
    }

    public static void w(String tag, Throwable e, String msg) {
        w(tag, e, msg, null);
    }

    public static void w(String tag, String msgFormat, Object... args) {
        w(tag, null, msgFormat, args);
    }

    public static void w(String tag, Throwable e, String msgFormat, Object... args) {
        final Loggable loggable = sLoggable;
        if (loggable == null) {
            return;
        }
        if (args != null) {
            msgFormat = String.format(Locale.CHINA, msgFormat, args);
        }
        loggable.w(tag, e, msgFormat);
    }


    /**
     * A sink for already formatted messages. The Throwable may be null when the caller passed
     * none.
     */
    public interface Loggable {
        void d(String tag, Throwable e, String msg);

        void i(String tag, Throwable e, String msg);

        void e(String tag, Throwable e, String msg);

        void w(String tag, Throwable e, String msg);

        void v(String tag, Throwable e, String msg);
    }

    public static class AndroidLog implements Loggable {

        @Override
        public void d(String tag, Throwable e, String msg) {
            android.util.Log.d(tag, msg, e);
        }

        @Override
        public void i(String tag, Throwable e, String msg) {
            android.util.Log.i(tag, msg, e);
        }

        @Override
        public void e(String tag, Throwable e, String msg) {
            android.util.Log.e(tag, msg, e);
        }

        @Override
        public void w(String tag, Throwable e, String msg) {
            android.util.Log.w(tag, msg, e);
        }

        @Override
        public void v(String tag, Throwable e, String msg) {
            android.util.Log.v(tag, msg, e);
        }
    }

    /**
     * Forwards each call to every wrapped sink in array order. An exception from one sink stops
     * the calls to the sinks after it.
     */
    public static class AndLog implements Loggable {
        private Loggable[] mLoggables;

        public AndLog(Loggable... loggables) {
            mLoggables = loggables;
        }

        @Override
        public void d(String tag, Throwable e, String msg) {
            for (Loggable l : mLoggables) {
                l.d(tag, e, msg);
            }
        }

        @Override
        public void i(String tag, Throwable e, String msg) {
            for (Loggable l : mLoggables) {
                l.i(tag, e, msg);
            }
        }

        @Override
        public void e(String tag, Throwable e, String msg) {
            for (Loggable l : mLoggables) {
                l.e(tag, e, msg);
            }
        }

        @Override
        public void w(String tag, Throwable e, String msg) {
            for (Loggable l : mLoggables) {
                l.w(tag, e, msg);
            }
        }

        @Override
        public void v(String tag, Throwable e, String msg) {
            for (Loggable l : mLoggables) {
                l.v(tag, e, msg);
            }
        }
    }


    public static class FileLog implements Loggable {
        /**
         * The default ring size of 512000 bytes. Bytes at positions from HEADER_SIZE up to this
         * limit hold entries.
         */
        private static final int MAX_LOG_SIZE = 500 * 1024;

        /**
         * The header is the offset as six zero-padded digits plus '\n', which is exactly 7 bytes,
         * for example "000123\n".
         */
        private static final int HEADER_SIZE = 7;
        /**
         * Written after every entry, so the newest end in the ring stays findable. The next entry
         * starts at mOffset, which is the marker's start, so the next entry overwrites it. The
         * marker can extend past mMaxLogSize.
         */
        private static final byte[] END_OF_LOG = "End of log\n\n\n\n\n\n".getBytes();
        /**
         * Static, but set again by every constructor from the current process id.
         */
        private static int sMyPid;

        /**
         * Binds didWriteLog so postLog can hand it to the file loop as a task with the item as its
         * single argument.
         */
        private static final Method1_0<FileLog, Void, Log> didWriteLog =
                new Method1_0<FileLog, Void, Log>(
                        FileLog.class, "didWriteLog") {
                    @Override
                    public Void run(FileLog self, Params1<Log> p1) {
                        self.didWriteLog(p1.p1);
                        return null;
                    }
                };

        private File mLogFile;
        private RandomAccessFile mLogAccess;
        private long mOffset;
        private MessageLoop mFileLoop;
        private Calendar mCalendar;
        private final int mMaxLogSize;


        /**
         * Builds the file name from the current process name, with ':' replaced by '@'. With
         * prefix "net" the name is "log_net_<process>.txt". With a null or empty prefix it is
         * "log_<process>.txt", under the app files directory.
         */
        public static File processLogFile(String prefix) {
            // the process name may contain ':', which is replaced for the file name
            String logName = Util.currentProcessName().replaceAll(":", "@");
            Context context = App.getAppContext();
            if (TextUtils.isEmpty(prefix)) {
                return new File(context.getFilesDir(), "/log_" + logName + ".txt");
            } else {
                return new File(context.getFilesDir(), "/log_" + prefix + "_" + logName + ".txt");
            }
        }


        public FileLog() {
            this(MAX_LOG_SIZE);
        }

        public FileLog(int maxSize) {
            this(maxSize, processLogFile(null));
        }

        /**
         * Nothing is opened here. The file is opened lazily on the first write inside the file
         * loop.
         */
        public FileLog(int maxSize, File logFile) {
            mMaxLogSize = maxSize;
            mLogFile = logFile;
            mFileLoop = App.getFileLoop();
            mCalendar = Calendar.getInstance();
            sMyPid = android.os.Process.myPid();
        }

        @Override
        public void d(String tag, Throwable e, String msg) {
            postLog(tag, e, msg, L.DEBUG);
        }

        @Override
        public void i(String tag, Throwable e, String msg) {
            postLog(tag, e, msg, L.INFO);
        }

        @Override
        public void e(String tag, Throwable e, String msg) {
            postLog(tag, e, msg, L.ERROR);
        }

        @Override
        public void w(String tag, Throwable e, String msg) {
            postLog(tag, e, msg, L.WARN);
        }

        @Override
        public void v(String tag, Throwable e, String msg) {
            postLog(tag, e, msg, L.VERBOSE);
        }


        /**
         * Captures the thread id and time on the calling thread. All file work is then deferred to
         * mFileLoop, so the caller never blocks on I/O.
         */
        private void postLog(String tag, Throwable e, String msg, int level) {
            Log item = Log.obtain();
            item.e = e;
            item.level = level;
            item.msg = msg;
            item.tag = tag;
            item.tid = Thread.currentThread().getId();
            item.time = System.currentTimeMillis();

            mFileLoop.postTask(Earl.bind(didWriteLog, this, item).task());
        }

        /**
         * The RandomAccessFile, mOffset and mCalendar are only used here and in helpers called
         * from here, which run as tasks on the file loop. The item is recycled on every path,
         * including an open failure.
         */
        private void didWriteLog(Log item) {
            if (mLogAccess == null) {
                try {
                    mLogAccess = new RandomAccessFile(mLogFile, "rw");
                } catch (IOException e) {
                    item.recycle();
                    return;
                }
                // A new or empty file makes readLine return null and readOffset return 0. That
                // case, or a stored offset larger than the current max size, resets the ring to
                // start just after the header.
                mOffset = readOffset();
                if (mOffset <= 0 || mOffset > mMaxLogSize) {
                    writeOffset(HEADER_SIZE);
                    try {
                        mLogAccess.writeChar('\n');
                        mOffset = HEADER_SIZE;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            byte[] log = formatLog(item).getBytes();
            // An offset at or past the limit restarts writing at the first byte after the header.
            if (mOffset >= mMaxLogSize) {
                mOffset = HEADER_SIZE;
                try {
                    mLogAccess.seek(HEADER_SIZE);
                } catch (IOException e) {
                }
            }

            // An entry that does not fit is split. With a max of 512000, an offset of 511900 and a
            // 300-byte entry, s = 100 bytes go to 511900..511999 and the other 200 go to 7..206,
            // followed by the marker, and the new offset is 207.
            if (log.length + mOffset > mMaxLogSize) {
                // current needed more space to hold LogItem
                // step1: write to current
                int s = (int) (mMaxLogSize - mOffset);

                try {
                    mLogAccess.seek(mOffset);
                    mLogAccess.write(log, 0, s);

                    // step2: overwrite from HEADER_SIZE
                    mLogAccess.seek(HEADER_SIZE);
                    mLogAccess.write(log, s, log.length - s);
                    mLogAccess.write(END_OF_LOG);
                    // The stored offset is the end of the wrapped part, which is where the marker
                    // starts.
                    writeOffset(HEADER_SIZE + log.length - s);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    mLogAccess.seek(mOffset);
                    mLogAccess.write(log);
                    mLogAccess.write(END_OF_LOG);
                    // The offset advances by the entry's byte length, not its char count, since
                    // getBytes uses the default charset.
                    writeOffset(mOffset + log.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            item.recycle();
        }

        /**
         * A read or parse failure yields 0, which didWriteLog treats as "reinitialise the file".
         */
        private long readOffset() {
            long offset = 0;
            try {
                mLogAccess.seek(0);
                String h = mLogAccess.readLine();
                offset = Long.valueOf(h);
            } catch (IOException e) {
            } catch (NumberFormatException e) {
            }
            return offset;
        }

        /**
         * The file pointer is left just after the 7-byte header. Offsets above 999999 would print
         * more than 6 digits and spill past HEADER_SIZE.
         */
        private void writeOffset(long offset) {
            mOffset = offset;
            try {
                mLogAccess.seek(0);
                mLogAccess.write(String.format(Locale.CHINA, "%06d\n", offset).getBytes());
            } catch (IOException e) {
            }
        }

        /**
         * Produces one line such as "- 2000/01/02-03:04:05.006 D 1234/5    Tag: msg". Calendar
         * months are zero-based, hence the +1. When the entry has a Throwable, its stack trace
         * follows on new lines.
         */
        private String formatLog(Log item) {
            mCalendar.setTimeInMillis(item.time);
            return String.format(Locale.CHINA,
                    "- %04d/%02d/%02d-%02d:%02d:%02d.%03d %s %-4d/%-4d %s: %s%s\n",
                    mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH) + 1,
                    mCalendar.get(Calendar.DAY_OF_MONTH),
                    mCalendar.get(Calendar.HOUR_OF_DAY),
                    mCalendar.get(Calendar.MINUTE),
                    mCalendar.get(Calendar.SECOND),
                    mCalendar.get(Calendar.MILLISECOND),
                    Log.levelToString(item.level),
                    sMyPid,
                    item.tid,
                    item.tag,
                    item.msg,
                    (item.e == null) ? "" : "\n" + android.util.Log.getStackTraceString(item.e)
            );
        }

        /**
         * The same pooling scheme as FileLogItem, with a free list capped at 50. Items are
         * obtained in postLog and recycled by didWriteLog after writing.
         */
        public static class Log {
            public int level;
            public String tag;
            public String msg;
            public Throwable e;
            public long time;
            public long tid;

            private Log mNext;


            private static final Object POOL_LOCK = new Object();
            private static Log sPool = null;
            private static int sPoolSize = 0;
            private static final int MAX_POOL_SIZE = 50;

            public static Log obtain() {
                Log log = null;
                synchronized (POOL_LOCK) {
                    if (sPool != null) {
                        log = sPool;
                        sPool = log.mNext;
                        log.mNext = null;
                        sPoolSize--;
                    } else {
                        log = new Log();
                    }
                    return log;
                }
            }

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
    }


    /**
     * 记录和显示的 log
     * <p>
     * first 展示最近的 MAX_LOG_SIZE - ADJUST_LOG_SIZE 数量的日志, 之后增量展示
     */
    public static class UiLog implements Loggable, Handler.Callback {

        private static final int MSG_POST_LOG = 0x01;

        /**
         * Once the list reaches 20 entries, the oldest ADJUST_LOG_SIZE (5) are dropped, leaving
         * 15.
         */
        private static final int MAX_LOG_SIZE = 20;

        private static final int ADJUST_LOG_SIZE = 5;


        /**
         * Volatile so the unsynchronized fast path in getInstance sees a fully constructed
         * instance.
         */
        private static volatile UiLog sSelf;

        public static class Log {
            public int level;
            public Throwable e;
            public String tag;
            public String msg;
            public long time;
        }

        public interface LogUi {
            /**
             * 尽可能小的工作,去支持超过 MAX_LOG_SIZE 的 log 展示
             * <p>
             * 所以不要再 setLogs 里直接展示所有的 log, 因为会有好多
             */
            void setLogs(List<Log> logs);

            void headerLogsRemoved(int count);

            void appendLog(Log log);
        }


        /**
         * Double-checked lazy singleton. Only the first call's intoTag takes effect, and later
         * calls return that same instance whatever tag they pass.
         */
        public static UiLog getInstance(String intoTag) {
            if (sSelf != null) {
                return sSelf;
            }

            synchronized (UiLog.class) {
                if (sSelf == null) {
                    sSelf = new UiLog(intoTag);
                }
            }

            return sSelf;
        }

        // null return all tags
        private final String mIntoTag;


        private Handler mMainHandler;
        private Thread mMainThread;

        private LinkedList<Log> mLogs = new LinkedList<>();
        private LogUi mLogUi;

        private UiLog(String intoTag) {
            mIntoTag = intoTag;

            mMainHandler = new Handler(Looper.getMainLooper(), this);
            mMainThread = Looper.getMainLooper().getThread();
        }


        @Override
        public void d(String tag, Throwable e, String msg) {
            if (mIntoTag == null || mIntoTag.equals(tag)) {
                postLog(L.DEBUG, tag, e, msg);
            }
        }

        @Override
        public void i(String tag, Throwable e, String msg) {
            if (mIntoTag == null || mIntoTag.equals(tag)) {
                postLog(L.INFO, tag, e, msg);
            }
        }

        @Override
        public void e(String tag, Throwable e, String msg) {
            if (mIntoTag == null || mIntoTag.equals(tag)) {
                postLog(L.ERROR, tag, e, msg);
            }
        }

        @Override
        public void w(String tag, Throwable e, String msg) {
            if (mIntoTag == null || mIntoTag.equals(tag)) {
                postLog(L.WARN, tag, e, msg);
            }
        }

        @Override
        public void v(String tag, Throwable e, String msg) {
            if (mIntoTag == null || mIntoTag.equals(tag)) {
                postLog(L.VERBOSE, tag, e, msg);
            }
        }

        /**
         * Every entry ends up in appendLog on the main thread. Entries from other threads are sent
         * as MSG_POST_LOG messages, so mLogs and mLogUi are only touched there.
         */
        private void postLog(int level, String tag, Throwable e, String msg) {
            Log log = new Log();
            log.level = level;
            log.e = e;
            log.tag = tag;
            log.msg = msg;
            log.time = System.currentTimeMillis();

            if (Thread.currentThread() == mMainThread) {
                appendLog(log);
            } else {
                mMainHandler.obtainMessage(MSG_POST_LOG, log).sendToTarget();
            }
        }

        /**
         * The UI is told about the new entry first. When the list has reached 20, it is then told
         * that the first 5 were removed. For example, the 20th append gives appendLog followed by
         * headerLogsRemoved(5), and 15 entries remain.
         */
        private void appendLog(Log log) {
            mLogs.addLast(log);
            if (mLogUi != null) {
                mLogUi.appendLog(log);
            }
            if (mLogs.size() >= MAX_LOG_SIZE) {
                for (int i = ADJUST_LOG_SIZE; --i >= 0; ) {
                    mLogs.removeFirst();
                }
                if (mLogUi != null) {
                    mLogUi.headerLogsRemoved(ADJUST_LOG_SIZE);
                }
            }
        }

        /**
         * Every message on this handler is treated as a posted log, because only MSG_POST_LOG is
         * ever sent to it.
         */
        @Override
        public boolean handleMessage(Message msg) {
            appendLog((Log) msg.obj);
            return true;
        }

        /**
         * Must be called on the main thread. The UI receives the live mLogs list itself, which
         * later appendLog calls keep changing. Passing null detaches the UI.
         */
        public void setLogUi(LogUi logUi) {
            Util.throwIfNotMainThread();
            mLogUi = logUi;
            if (mLogUi != null) {
                mLogUi.setLogs(mLogs);
            }
        }
    }

}
