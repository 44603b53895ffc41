/*
 * Stand-in for droidlogic's DroidLogicTvUtils: input id helpers.
 * Reads (set by a run): stub.tv.current_inputid (the current TV input id, unset = "").
 */
package com.droidlogic.app.tv;

import android.content.Context;
import android.media.tv.TvInputInfo;
import android.os.SystemProperties;

public class DroidLogicTvUtils {

    /** The n of the "/HW<n>" part of the input id, e.g. ".../Hdmi1InputService/HW5" gives 5; -1 when absent. */
    public static int getHardwareDeviceId(TvInputInfo input) {
        String id = input.getId();
        int at = id.lastIndexOf("/HW");
        if (at < 0) {
            return -1;
        }
        try {
            return Integer.parseInt(id.substring(at + 3));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The source whose ordinal is the device id, or null when there is none. */
    public static TvControlManager.SourceInput parseTvSourceInputFromDeviceId(int deviceId) {
        TvControlManager.SourceInput[] all = TvControlManager.SourceInput.values();
        return deviceId >= 0 && deviceId < all.length ? all[deviceId] : null;
    }

    public static String getCurrentInputId(Context context) {
        return SystemProperties.get("stub.tv.current_inputid");
    }
}
