/*
 * Keeps two pieces of process-wide static state that other classes reach without a Context: the
 * application context captured in onCreate, and a single background HandlerThread whose
 * MessageLoop is shared for file work.
 */
package ashy.earl.common.app;

import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;

import ashy.earl.common.task.MessageLoop;

/**
 * Base Application: holds the app context, set in onCreate, and a background loop for file work.
 */
public class App extends Application {
    private static Context sAppContext;
    private static MessageLoop sFileLoop;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    /**
     * Null until App.onCreate has run.
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * The loop of a background HandlerThread, started on the first call and shared afterwards.
     */
    public static synchronized MessageLoop getFileLoop() {
        if (sFileLoop == null) {
            // The thread is never quit here, so it and its loop live for the rest of the process;
            // synchronized on the class keeps two first callers from starting two threads.
            HandlerThread thread = new HandlerThread("file");
            thread.start();
            sFileLoop = MessageLoop.forLooper(thread.getLooper());
        }
        return sFileLoop;
    }
}
