/*
 * Base for work posted to a MessageLoop: run() gates onRun behind a cancel flag, so a queued task
 * can be disarmed from any thread.
 */
package ashy.earl.common.task;

/**
 * A unit of work posted to a MessageLoop. Once cancelled, run() does nothing.
 */
public abstract class Task implements Runnable {
    /**
     * volatile so a cancel from another thread is seen by the loop thread; it does not stop an
     * onRun that is already running.
     */
    private volatile boolean mCancelled;

    @Override
    public final void run() {
        if (!mCancelled) {
            onRun();
        }
    }

    /**
     * The work itself, called by run() unless the task was cancelled.
     */
    protected abstract void onRun();

    public void cancel() {
        mCancelled = true;
    }
}
