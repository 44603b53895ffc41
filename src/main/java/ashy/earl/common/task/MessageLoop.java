/*
 * Wraps an Android Handler so Tasks can be posted to the thread of a given Looper. A static map,
 * locked on itself, caches one MessageLoop per Looper and never removes entries, so repeated
 * lookups from any thread return the same object. Posting hands the Task to the Handler as a
 * Runnable; cancelling works through the Task's own flag, not by removing it from the queue.
 */
package ashy.earl.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs Tasks on one Looper's thread. There is one MessageLoop per Looper.
 */
public final class MessageLoop {
    private static final Map<Looper, MessageLoop> sLoops = new HashMap<>();

    private final Handler mHandler;

    private MessageLoop(Looper looper) {
        mHandler = new Handler(looper);
    }

    /**
     * The loop of the calling thread's Looper, created on first use. Null when the thread has no
     * Looper.
     */
    public static MessageLoop current() {
        Looper looper = Looper.myLooper();
        return looper == null ? null : forLooper(looper);
    }

    /**
     * The loop of the given Looper, created on first use.
     */
    public static MessageLoop forLooper(Looper looper) {
        synchronized (sLoops) {
            MessageLoop loop = sLoops.get(looper);
            if (loop == null) {
                loop = new MessageLoop(looper);
                sLoops.put(looper, loop);
            }
            return loop;
        }
    }

    public void postTask(Task task) {
        mHandler.post(task);
    }

    /**
     * Returns the task, so the caller can cancel it before it runs.
     */
    public Task postTaskDelayed(Task task, long delayMs) {
        // A cancelled task is still dequeued at its time; its run() then returns without doing any
        // work.
        mHandler.postDelayed(task, delayMs);
        return task;
    }
}
