/*
 * Stand-in for the box's droidlogic TvControlManager (TV input control service).
 * Reads (set by a run): stub.tv.connect.<SourceInput name> (1 = connected, unset = 0),
 * stub.tv.signal_fmt (TvInSignalInfo.SignalFmt name, unset = TVIN_SIG_FMT_NULL),
 * stub.tv.signal_rate (frame rate, unset = 0), stub.tv.dvi (true when the signal is DVI).
 * Writes: stub.tv.auto_gamma_file (last autoGammaFileControls argument).
 */
package com.droidlogic.app.tv;

import android.os.SystemProperties;

public class TvControlManager {
    private static TvControlManager sInstance;

    public enum SourceInput {
        TV, AV1, AV2, YPBPR1, YPBPR2, HDMI1, HDMI2, HDMI3, HDMI4, VGA, MPEG, DTV, SVIDEO,
        HDMIARC, SPDIF, ADTV, AUX, ARC
    }

    public static synchronized TvControlManager getInstance() {
        if (sInstance == null) {
            sInstance = new TvControlManager();
        }
        return sInstance;
    }

    public int GetSourceConnectStatus(SourceInput source) {
        return SystemProperties.getInt("stub.tv.connect." + source.name(), 0);
    }

    public TvInSignalInfo GetCurrentSignalInfo() {
        TvInSignalInfo info = new TvInSignalInfo();
        info.sigFmt = TvInSignalInfo.SignalFmt.valueOf(
                SystemProperties.get("stub.tv.signal_fmt", TvInSignalInfo.SignalFmt.TVIN_SIG_FMT_NULL.name()));
        info.reserved = SystemProperties.getInt("stub.tv.signal_rate", 0);
        return info;
    }

    public boolean IsDviSignal() {
        return SystemProperties.getBoolean("stub.tv.dvi", false);
    }

    public int autoGammaFileControls(int value) {
        SystemProperties.set("stub.tv.auto_gamma_file", String.valueOf(value));
        return 0;
    }
}
