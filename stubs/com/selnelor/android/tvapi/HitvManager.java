/*
 * Stand-in for the HiTV middleware's entry point HitvManager: hands out its managers.
 */
package com.selnelor.android.tvapi;

import com.selnelor.android.tv.TvSourceManager;

public class HitvManager {
    private static HitvManager sInstance;

    public static synchronized HitvManager getInstance() {
        if (sInstance == null) {
            sInstance = new HitvManager();
        }
        return sInstance;
    }

    public TvSourceManager getSourceManager() {
        return TvSourceManager.getInstance();
    }
}
