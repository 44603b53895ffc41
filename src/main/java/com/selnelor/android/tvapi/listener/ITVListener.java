/*
 * Callback for middleware events; the meaning of arg1, arg2 and obj depends on event.
 */
package com.selnelor.android.tvapi.listener;

import android.os.Parcel;

/**
 * Receives events from the TV middleware. obj carries the event's payload.
 */
public interface ITVListener {
    void notifyMessage(int event, int arg1, int arg2, Parcel obj);
}
