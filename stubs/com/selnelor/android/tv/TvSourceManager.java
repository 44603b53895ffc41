/*
 * Stand-in for the HiTV middleware's TvSourceManager: switches the video source and its window.
 * Writes: stub.hitv.holder (source holder name), stub.hitv.source (selected source id),
 * stub.hitv.window ("x,y,w,h" of the video window).
 */
package com.selnelor.android.tv;

import android.os.SystemProperties;

import com.selnelor.android.tvapi.vo.RectInfo;

public class TvSourceManager {
    private static TvSourceManager sInstance;

    public static synchronized TvSourceManager getInstance() {
        if (sInstance == null) {
            sInstance = new TvSourceManager();
        }
        return sInstance;
    }

    public void setSourceHolder(String holder) {
        SystemProperties.set("stub.hitv.holder", holder);
    }

    public int selectSource(int source, int window) {
        SystemProperties.set("stub.hitv.source", String.valueOf(source));
        return 0;
    }

    public int setWindowRect(RectInfo rect, int window, boolean save) {
        SystemProperties.set("stub.hitv.window",
                rect.getX() + "," + rect.getY() + "," + rect.getW() + "," + rect.getH());
        return 0;
    }
}
