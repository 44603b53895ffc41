/*
 * Stand-in for the MagicShell client, the app's link to a privileged shell service. Installing it
 * makes the client ready; work queued with runWhenReady then runs on the main thread.
 */
package ashy.earl.magicshell.clientapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MagicShellClient {
    private static final MagicShellClient sInstance = new MagicShellClient();
    private static final List<Runnable> sPending = new ArrayList<>();
    private static boolean sReady;

    public static MagicShellClient get() {
        return sInstance;
    }

    /** Marks the client ready and runs the queued work. */
    public void installMagicShell(Context context) {
        List<Runnable> work;
        synchronized (sPending) {
            sReady = true;
            work = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (Runnable r : work) {
            runOnMain(r);
        }
    }

    /** Runs the work on the main thread once the client is ready; queues it until then. */
    public static void runWhenReady(Runnable work) {
        synchronized (sPending) {
            if (!sReady) {
                sPending.add(work);
                return;
            }
        }
        runOnMain(work);
    }

    private static void runOnMain(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            new Handler(Looper.getMainLooper()).post(work);
        }
    }
}
