/*
 * Stand-in for the box's droidlogic SystemControlManager service. All state lives in system
 * properties, so what a Set/write call stores the matching Get/read returns, and a run can see it.
 * Reads (set by a run): stub.scm.source_info = "source,signalFmt,transFmt" (ordinal of SourceInput,
 * code of SignalFmt, ordinal of TransFmt; unset reads as 0,0,0).
 * Reads and writes: stub.scm.gamma, stub.scm.color_temperature,
 * stub.scm.wb.{rgain,ggain,bgain,roffset,goffset,boffset}.<source>.<signalFmt>.<transFmt>.<temp>,
 * stub.scm.unify.<name>, stub.scm.hdcp14.len / stub.scm.hdcp14.<chunk> (and hdcp22 likewise).
 * Writes only: stub.scm.{brightness,backlight,contrast,saturation,hue,sharpness},
 * stub.scm.hdcp_rx_img, stub.scm.logo.
 */
package com.droidlogic.app;

import android.os.SystemProperties;

/**
 * Each call here reads or writes a system property under stub.scm. instead of reaching the box's
 * system control service. The saveMem and isEnable arguments are ignored. Every Set and write call
 * reports success, 0 or true, whatever the call was asked to do.
 */
public class SystemControlManager {
    private static final String PREFIX = "stub.scm.";
    // A property value holds at most 91 bytes, so a key is kept as hex chunks of 45 bytes.
    private static final int KEY_CHUNK = 45;
    private static SystemControlManager sInstance;

    public enum SourceInput {
        TV, AV1, AV2, YPBPR1, YPBPR2, HDMI1, HDMI2, HDMI3, HDMI4, VGA, MPEG, DTV, SVIDEO,
        HDMIARC, SPDIF, ADTV, AUX, ARC
    }

    /** Signal formats; the int code of a format is its ordinal. */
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
        TVIN_SIG_FMT_HDMI_1440X576I_200HZ;

        /** The format with this code, or null when there is none. */
        public static SignalFmt valueOf(int code) {
            SignalFmt[] all = values();
            return code >= 0 && code < all.length ? all[code] : null;
        }
    }

    public enum TransFmt {
        TVIN_TFMT_2D, TVIN_TFMT_3D_LR, TVIN_TFMT_3D_TB, TVIN_TFMT_3D_FP
    }

    public enum color_temperature {
        COLOR_TEMP_STANDARD, COLOR_TEMP_WARM, COLOR_TEMP_COLD, COLOR_TEMP_USER
    }

    public static synchronized SystemControlManager getInstance() {
        if (sInstance == null) {
            sInstance = new SystemControlManager();
        }
        return sInstance;
    }

    /** {source, signal format, trans format} from stub.scm.source_info; missing parts read 0. */
    public int[] GetCurrentSourceInfo() {
        int[] info = new int[3];
        String value = SystemProperties.get(PREFIX + "source_info");
        if (!value.isEmpty()) {
            String[] parts = value.split(",");
            for (int i = 0; i < info.length && i < parts.length; i++) {
                info[i] = Integer.parseInt(parts[i].trim());
            }
        }
        return info;
    }

    public int GetGammaValue() {
        return getInt("gamma");
    }

    public int SetGammaValue(int gamma, int saveMem) {
        return setInt("gamma", gamma);
    }

    public int GetColorTemperature() {
        return getInt("color_temperature");
    }

    public int SetColorTemperature(int mode, int saveMem) {
        return setInt("color_temperature", mode);
    }

    public int FactoryWhiteBalanceSetRedGain(SourceInput source, SignalFmt fmt, TransFmt trans, color_temperature temp, int value) {
        return setInt(wbKey("rgain", source, fmt, trans, temp), value);
    }

    public int FactoryWhiteBalanceSetGreenGain(SourceInput source, SignalFmt fmt, TransFmt trans, color_temperature temp, int value) {
        return setInt(wbKey("ggain", source, fmt, trans, temp), value);
    }

    public int FactoryWhiteBalanceSetBlueGain(SourceInput source, SignalFmt fmt, TransFmt trans, color_temperature temp, int value) {
        return setInt(wbKey("bgain", source, fmt, trans, temp), value);
    }

    public int FactoryWhiteBalanceSetRedOffset(SourceInput source, SignalFmt fmt, TransFmt trans, color_temperature temp, int value) {
        return setInt(wbKey("roffset", source, fmt, trans, temp), value);
    }

    public int FactoryWhiteBalanceSetGreenOffset(SourceInput source, SignalFmt fmt, TransFmt trans, color_temperature temp, int value) {
        return setInt(wbKey("goffset", source, fmt, trans, temp), value);
    }

    public int FactoryWhiteBalanceSetBlueOffset(SourceInput source, SignalFmt fmt, TransFmt trans, color_temperature temp, int value) {
        return setInt(wbKey("boffset", source, fmt, trans, temp), value);
    }

    public int FactoryWhiteBalanceGetRedGain(SourceInput source, SignalFmt fmt, TransFmt trans, color_temperature temp) {
        return getInt(wbKey("rgain", source, fmt, trans, temp));
    }

    public int FactoryWhiteBalanceGetGreenGain(SourceInput source, SignalFmt fmt, TransFmt trans, color_temperature temp) {
        return getInt(wbKey("ggain", source, fmt, trans, temp));
    }

    public int FactoryWhiteBalanceGetBlueGain(SourceInput source, SignalFmt fmt, TransFmt trans, color_temperature temp) {
        return getInt(wbKey("bgain", source, fmt, trans, temp));
    }

    public int SetBrightness(int value, int saveMem) {
        return setInt("brightness", value);
    }

    public int SetBacklight(int value, int saveMem) {
        return setInt("backlight", value);
    }

    public int SetContrast(int value, int saveMem) {
        return setInt("contrast", value);
    }

    public int SetSaturation(int value, int saveMem) {
        return setInt("saturation", value);
    }

    public int SetHue(int value, int saveMem) {
        return setInt("hue", value);
    }

    public int SetSharpness(int value, int isEnable, int saveMem) {
        return setInt("sharpness", value);
    }

    public boolean writeUnifyKey(String name, String value) {
        SystemProperties.set(PREFIX + "unify." + name, value);
        return true;
    }

    public String readUnifyKey(String name) {
        return SystemProperties.get(PREFIX + "unify." + name);
    }

    public boolean writeHdcpRX14Key(int[] data, int length) {
        return writeKey("hdcp14", data, length);
    }

    public int readHdcpRX14Key(int[] buffer, int size) {
        return readKey("hdcp14", buffer, size);
    }

    public boolean writeHdcpRX22Key(int[] data, int length) {
        return writeKey("hdcp22", data, length);
    }

    public int readHdcpRX22Key(int[] buffer, int size) {
        return readKey("hdcp22", buffer, size);
    }

    public boolean writeHdcpRXImg(String path) {
        SystemProperties.set(PREFIX + "hdcp_rx_img", path);
        return true;
    }

    public boolean updataLogoBmp(String path) {
        SystemProperties.set(PREFIX + "logo", path);
        return true;
    }

    private static String wbKey(String what, SourceInput source, SignalFmt fmt, TransFmt trans, color_temperature temp) {
        return "wb." + what + "." + source.ordinal() + "." + fmt.ordinal() + "." + trans.ordinal() + "." + temp.ordinal();
    }

    private static int getInt(String name) {
        return SystemProperties.getInt(PREFIX + name, 0);
    }

    private static int setInt(String name, int value) {
        SystemProperties.set(PREFIX + name, String.valueOf(value));
        return 0;
    }

    /** Stores the low byte of each of the first length ints, as hex in chunks. */
    private static boolean writeKey(String name, int[] data, int length) {
        for (int start = 0, chunk = 0; start < length; start += KEY_CHUNK, chunk++) {
            StringBuilder hex = new StringBuilder();
            for (int i = start; i < Math.min(length, start + KEY_CHUNK); i++) {
                hex.append(String.format("%02X", data[i] & 0xFF));
            }
            SystemProperties.set(PREFIX + name + "." + chunk, hex.toString());
        }
        SystemProperties.set(PREFIX + name + ".len", String.valueOf(length));
        return true;
    }

    /** Fills buffer with up to size stored bytes, sign-extended as written; returns the count. */
    private static int readKey(String name, int[] buffer, int size) {
        int count = Math.min(SystemProperties.getInt(PREFIX + name + ".len", 0), Math.min(size, buffer.length));
        for (int i = 0; i < count; i++) {
            String hex = SystemProperties.get(PREFIX + name + "." + (i / KEY_CHUNK));
            int at = (i % KEY_CHUNK) * 2;
            buffer[i] = (byte) Integer.parseInt(hex.substring(at, at + 2), 16);
        }
        return count;
    }
}
