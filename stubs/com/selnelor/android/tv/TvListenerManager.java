/*
 * Stand-in for the HiTV middleware's TvListenerManager: the sink for middleware events. An event
 * given to notifyMessage is decoded by OnPlayerListener; signal status reaches every registered
 * OnTvEventListener, and the other callbacks are only logged.
 */
package com.selnelor.android.tv;

import android.util.Log;

import com.selnelor.android.tv.listener.OnTvEventListener;
import com.selnelor.android.tvapi.listener.OnPlayerListener;
import com.selnelor.android.tvapi.vo.TimingInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one shared instance, and its listeners sit in a copy-on-write list. A listener may
 * therefore unregister from inside onSignalStatus without disturbing the loop. Registering the
 * same listener twice adds it once.
 */
public class TvListenerManager extends OnPlayerListener {
    private static final String TAG = "TvListenerManager";
    private static TvListenerManager sInstance;
    private final List<OnTvEventListener> mListeners = new CopyOnWriteArrayList<>();

    public static synchronized TvListenerManager getInstance() {
        if (sInstance == null) {
            sInstance = new TvListenerManager();
        }
        return sInstance;
    }

    public void registerOnTvEventListener(OnTvEventListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterOnTvEventListener(OnTvEventListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onSignalStatus(int status) {
        for (OnTvEventListener listener : mListeners) {
            listener.onSignalStatus(status);
        }
    }

    @Override
    public void onTimmingChanged(TimingInfo timing) {
        Log.d(TAG, "onTimmingChanged " + timing);
    }

    @Override
    public void onAudioStreamChanged(int type, int value) {
        Log.d(TAG, "onAudioStreamChanged type:" + type + " value:" + value);
    }

    @Override
    public void onARCVolumeChanged(int volume) {
        Log.d(TAG, "onARCVolumeChanged " + volume);
    }

    @Override
    public void onSrcDetectPlugout(ArrayList<Integer> plugoutList) {
        Log.d(TAG, "onSrcDetectPlugout " + plugoutList);
    }

    @Override
    public void onSrcDetectPlugin(ArrayList<Integer> pluginList) {
        Log.d(TAG, "onSrcDetectPlugin " + pluginList);
    }

    @Override
    public void onPCAutoAdjustStatus(int status) {
        Log.d(TAG, "onPCAutoAdjustStatus " + status);
    }

    @Override
    public void onSelectSourceComplete(int src, int window, int status) {
        Log.d(TAG, "onSelectSourceComplete src:" + src + " window:" + window + " status:" + status);
    }

    @Override
    public void onPlayLock(ArrayList<Integer> lockStatusList) {
        Log.d(TAG, "onPlayLock " + lockStatusList);
    }

    @Override
    public void onSelectSource(int source) {
        Log.d(TAG, "onSelectSource " + source);
    }

    @Override
    public void onScartSelectSource(int source) {
        Log.d(TAG, "onScartSelectSource " + source);
    }

    @Override
    public void onReportUsbSpeed(int status) {
        Log.d(TAG, "onReportUsbSpeed " + status);
    }
}
