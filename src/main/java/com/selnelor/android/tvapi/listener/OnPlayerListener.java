/*
 * Receives middleware events through notifyMessage and picks a handler from the event's upper
 * bits. That handler reads the payload ints from the Parcel and passes them to abstract callbacks
 * a subclass implements. The ints must be read in the order the sender wrote them, since a Parcel
 * is read sequentially. Each private handler covers one event class and logs an error for codes it
 * does not know, and two classes are accepted and dropped without any callback.
 */
package com.selnelor.android.tvapi.listener;

import android.os.Parcel;

import com.selnelor.android.tvapi.util.HiMwLogTool;
import com.selnelor.android.tvapi.vo.TimingInfo;

import java.util.ArrayList;

public abstract class OnPlayerListener implements ITVListener {
    private static final String TAG = "HiMW_OnPlayerListener";

    /**
     * Handles the ATV player class. Each case reads exactly the ints its event carries, in the
     * sender's order.
     */
    private void notifyMessageForAtvPlayer(int event, int arg1, int arg2, Parcel obj) {
        int status;
        switch (event) {
            // signal status
            case 65538:
                // Signal status is one int, passed on unchanged.
                status = obj.readInt();
                HiMwLogTool.info(TAG, "notify to report signal status ["+status+"]");
                onSignalStatus(status);
                break;
            // timing changed
            case 65541:
                // Eight ints fill the timing fields in this order: width, height, frame, interlace
                // flag, HDMI format, 3D format, color space and MHL flag. Each flag is true for
                // any non-zero int.
                TimingInfo timingInfo = new TimingInfo();
                timingInfo.setiWidth(obj.readInt());
                timingInfo.setiHeight(obj.readInt());
                timingInfo.setiFrame(obj.readInt());
                timingInfo.setbInterlace(obj.readInt() != 0);
                timingInfo.setiHDMIFmt(obj.readInt());
                timingInfo.setI3dFmt(obj.readInt());
                timingInfo.setiColorSpace(obj.readInt());
                timingInfo.setbMHL(obj.readInt() != 0);
                onTimmingChanged(timingInfo);
                HiMwLogTool.info(TAG, "notify timing changed, width = "
                        + timingInfo.getiWidth() + "height" + timingInfo.getiHeight());
                break;
            // PC auto adjust status
            case 65542:
                status = obj.readInt();
                onPCAutoAdjustStatus(status);
                break;
            // source changed
            case 65543:
                int src = obj.readInt();
                int window = obj.readInt();
                // unused field
                obj.readInt();

                // The third int has to be read first so that status comes from the fourth
                // position.
                status = obj.readInt();
                HiMwLogTool.info(TAG, "notify select source complete, source:" + src + ", window:"
                        + window + "status:" + status);
                onSelectSourceComplete(src, window, status);
                break;
            // play lock
            case 65544:
                ArrayList<Integer> lockStatusList = new ArrayList<Integer>();
                // Lock status is always three ints; the count is fixed here rather than read from
                // the parcel.
                for (int i = 0; i < 3; i++) {
                    lockStatusList.add(obj.readInt());
                }
                HiMwLogTool.info(TAG, "notify lock status changed, lock status list:"
                        + lockStatusList);
                onPlayLock(lockStatusList);
                break;
            default:
                HiMwLogTool.error(TAG, "register post event callback error");
                break;
        }
    }

    /**
     * Plugin and plugout payloads start with a count followed by that many ints. A negative count
     * skips the callback and only logs.
     */
    private void notifyMessageForSrcDetect(int event, int arg1, int arg2, Parcel obj) {
        switch (event) {
            // source plugin
            case 262145:
                ArrayList<Integer> pluginList = new ArrayList<Integer>();
                int pluginCount = obj.readInt();
                // For example, a count of 2 followed by 5 and 7 gives pluginList [5, 7]. A count
                // of 0 still calls onSrcDetectPlugin, with an empty list.
                if (pluginCount >= 0) {
                    for (int i = 0; i < pluginCount; i++) {
                        pluginList.add(obj.readInt());
                    }
                    onSrcDetectPlugin(pluginList);
                    HiMwLogTool.info(TAG, "notify plugin event on source detect");
                } else {
                    HiMwLogTool.info(TAG, "plugin list length is invalid!");
                }
                break;

            // source plugout
            case 262146:
                ArrayList<Integer> plugoutList = new ArrayList<Integer>();
                int plugoutCount = obj.readInt();
                if (plugoutCount >= 0) {
                    for (int i = 0; i < plugoutCount; i++) {
                        plugoutList.add(obj.readInt());
                    }
                    onSrcDetectPlugout(plugoutList);
                    HiMwLogTool.info(TAG, "notify plugout event on source detect");
                } else {
                    HiMwLogTool.info(TAG, "plugout list length is invalid!");
                }
                break;

            // scart select source
            case 262147:
                // SCART selection carries one source int, passed on unchanged.
                int selectsource = obj.readInt();
                HiMwLogTool.info(TAG, "scart auto selectsource:" + selectsource);
                onScartSelectSource(selectsource);
                break;

            default:
                HiMwLogTool.error(TAG, "register post event callback error");
                break;
        }

    }

    /**
     * Handles the HDMI CEC class. The source id is one int passed straight to onSelectSource.
     */
    private void notifyMessageForHdmiCec(int event, int arg1, int arg2, Parcel obj) {
        switch (event) {
            // CEC select source
            case 524290:
                HiMwLogTool.info(TAG, "notify CEC select source");
                onSelectSource(obj.readInt());
                break;
            default:
                HiMwLogTool.error(TAG, "register post event callback error");
                break;
        }
    }

    /**
     * Handles the HDMI ARC class. The volume is one int passed straight to onARCVolumeChanged.
     */
    private void notifyMessageForHdmiArc(int event, int arg1, int arg2, Parcel obj) {
        switch (event) {
            // ARC volume
            case 458757:
                HiMwLogTool.info(TAG, "notify ARC volume");
                onARCVolumeChanged(obj.readInt());

                break;
            default:
                HiMwLogTool.error(TAG, "register post event callback error");
                break;
        }
    }

    /**
     * Handles the volume class. Type and then value are read in that order before the callback
     * runs.
     */
    private void notifyMessageForVolume(int event, int arg1, int arg2, Parcel obj) {
        switch (event) {
            // audio stream changed
            case 393219:
                int type = obj.readInt();
                int value = obj.readInt();
                onAudioStreamChanged(type, value);
                HiMwLogTool.info(TAG, "notify audio stream changed, type:" + type + ", value:"
                        + value);
                break;

            default:
                HiMwLogTool.error(TAG, "register post event callback error");
                break;
        }
    }

    /**
     * Handles the factory class here, which only reports USB speed. Event 196610, which
     * OnFactoryListener decodes, reaches the default branch here and is logged as an error.
     */
    private void notifyMessageForFactory(int event, int arg1, int arg2, Parcel obj) {
        switch (event) {
            // USB speed test
            case 196612:
                HiMwLogTool.info(TAG, "notify usb speed.");
                onReportUsbSpeed(obj.readInt());
                break;

            default:
                HiMwLogTool.error(TAG, "register post event callback error");
                break;
        }
    }

    @Override
    public void notifyMessage(int event, int arg1, int arg2, Parcel obj) {
        // the upper 16 bits select the event class
        int eventClass = event & ~0xFFFF;
        // Masking off the lower 16 bits gives the class. For example, 65541 & ~0xFFFF = 65536, so
        // that event goes to the ATV player handler, which then switches on the full code.
        switch (eventClass) {
            case 65536:
                notifyMessageForAtvPlayer(event, arg1, arg2, obj);
                break;

            case 262144:
                notifyMessageForSrcDetect(event, arg1, arg2, obj);
                break;

            case 458752:
                notifyMessageForHdmiArc(event, arg1, arg2, obj);
                break;

            case 524288:
                notifyMessageForHdmiCec(event, arg1, arg2, obj);
                break;

            case 393216:
                notifyMessageForVolume(event, arg1, arg2, obj);
                break;

            // these classes are ignored
            case 131072:
            // Classes 131072 and 327680 fall through to an empty break, so their payload is not
            // read and no error is logged.
            case 327680:
                break;

            case 196608:
                notifyMessageForFactory(event, arg1, arg2, obj);
                break;
            // An unknown class is logged together with the full event code, which the per-class
            // handlers do not log.
            default:
                HiMwLogTool.error(TAG, "register post event callback error, what: " + event);
                break;
        }
    }

    /**
     * The callbacks below run inside notifyMessage, on whatever thread calls it, before it
     * returns.
     */
    public abstract void onTimmingChanged(TimingInfo timing);

    public abstract void onAudioStreamChanged(int type, int value);

    public abstract void onARCVolumeChanged(int volume);

    public abstract void onSrcDetectPlugout(ArrayList<Integer> plugoutList);

    public abstract void onSrcDetectPlugin(ArrayList<Integer> pluginList);

    public abstract void onSignalStatus(int status);

    public abstract void onPCAutoAdjustStatus(int status);

    public abstract void onSelectSourceComplete(int src, int window, int status);

    public abstract void onPlayLock(ArrayList<Integer> lockStatusList);

    public abstract void onSelectSource(int source);

    public abstract void onScartSelectSource(int source);

    /**
     * Receives the single int from the USB speed test event.
     */
    public abstract void onReportUsbSpeed(int status);

}
