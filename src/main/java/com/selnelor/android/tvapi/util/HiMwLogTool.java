/*
 * Static logging facade for middleware code that forwards info and error straight to Log.i and
 * Log.e.
 */
package com.selnelor.android.tvapi.util;

import android.util.Log;

/**
 * Middleware logging, sent to android.util.Log.
 */
public final class HiMwLogTool {
    private HiMwLogTool() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
