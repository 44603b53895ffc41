/*
 * Stand-in for the HiTV middleware's OnTvEventListener: receives TV events that
 * TvListenerManager passes on.
 */
package com.selnelor.android.tv.listener;

public interface OnTvEventListener {
    /** 0 when a signal is present, 1 when there is none. */
    void onSignalStatus(int status);
}
