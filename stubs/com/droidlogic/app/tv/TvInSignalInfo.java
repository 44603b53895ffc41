/*
 * Stand-in for droidlogic's TvInSignalInfo: the current input signal as TvControlManager reports
 * it (filled from stub.tv.signal_fmt and stub.tv.signal_rate).
 */
package com.droidlogic.app.tv;

public class TvInSignalInfo {
    public SignalFmt sigFmt;
    /** Frame rate of the signal in Hz. */
    public int reserved;

    public enum SignalFmt {
        TVIN_SIG_FMT_NULL,
        TVIN_SIG_FMT_HDMI_720X480P_60HZ,
        TVIN_SIG_FMT_HDMI_720X576P_50HZ,
        TVIN_SIG_FMT_HDMI_1280X720P_60HZ,
        TVIN_SIG_FMT_HDMI_1280X720P_50HZ,
        TVIN_SIG_FMT_HDMI_1920X1080I_60HZ,
        TVIN_SIG_FMT_HDMI_1920X1080P_50HZ,
        TVIN_SIG_FMT_HDMI_1920X1080P_60HZ,
        TVIN_SIG_FMT_HDMI_3840X2160P_30HZ,
        TVIN_SIG_FMT_HDMI_3840X2160P_60HZ,
        TVIN_SIG_FMT_HDMI_1440X480I_60HZ,
        TVIN_SIG_FMT_HDMI_1440X480I_120HZ,
        TVIN_SIG_FMT_HDMI_1440X480I_240HZ,
        TVIN_SIG_FMT_HDMI_2880X480I_60HZ,
        TVIN_SIG_FMT_HDMI_1440X576I_50HZ,
        TVIN_SIG_FMT_HDMI_1440X576I_100HZ,
        TVIN_SIG_FMT_HDMI_1440X576I_200HZ
    }
}
