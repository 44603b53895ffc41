/*
 * Decodes middleware event callbacks and passes the auto calibration status on to a subclass. Only
 * one event code is handled; any other is logged as an error.
 */
package com.selnelor.android.tvapi.listener;

import android.os.Parcel;

import com.selnelor.android.tvapi.util.HiMwLogTool;

public abstract class OnFactoryListener implements ITVListener {
    private static final String TAG = "HiMW_OnFactoryListener";

    @Override
    public void notifyMessage(int event, int arg1, int arg2, Parcel obj) {
        switch (event) {
            // auto calibration result
            case 196610:
                // The status is a single int read from the parcel, so obj must not be null for
                // this event.
                int status = obj.readInt();
                onAutoCalibrationAdjustStatus(status);
                break;

            default:
                HiMwLogTool.error(TAG, "register post event callback error");
                break;
        }
    }

    public abstract void onAutoCalibrationAdjustStatus(int status);

}
