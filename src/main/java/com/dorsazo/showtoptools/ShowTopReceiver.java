/*
 * Turns storage mount and unmount broadcasts, plus several app-specific actions, into on-screen
 * hints, a TV source picker, an OTA update prompt, a boot-logo change or a gamma file control
 * call. Unless ShowTopToolsAPP.isHi3751Device() is true, onReceive first deletes any OTA package
 * in the app's files directory. It then reads the external USB path list and the hdmi, usb,
 * usb_update and factorymode system properties, and branches on the action. otaUpdate and
 * isInputEnabled are helpers it calls; the update, connect and scan hint dialogs live in static
 * fields that a later unmount can dismiss.
 */
package com.dorsazo.showtoptools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.droidlogic.app.tv.DroidLogicTvUtils;
import com.droidlogic.app.tv.TvControlManager;
import com.dorsazo.showtoptools.source.ModeSetting;
import com.dorsazo.showtoptools.source.TvSourceDialog;
import com.dorsazo.showtoptools.usb.HintDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShowTopReceiver extends BroadcastReceiver {
    public static final String FINISH_USB_ACTIVITY = "com.shidx.shutuo.stfilemanager.finshActivtiy";
    public static final String FINISH_USB_UPDATE = "com.shidx.shutuo.stfilemanager.update";
    public static final String PATH = "PATH";
    private Context mContext;
    /**
     * Result of FileUtils.getExternalPath for "USB"; its size, compared with 1, drives both the
     * OTA decision and whether a USB connect hint is allowed.
     */
    private List mPathList = null;
    /**
     * Set only on a mount-style broadcast when more than one path exists, USB control is on and
     * the path is not /storage/emulated/0.
     */
    private boolean isHasUSB = false;
    private boolean isHasHDMI = false;
    private boolean usb_function = false;
    private boolean hdmi_function = false;
    private boolean usb_update = false;
    private TvInputManager mTvInputManager;
    private TvControlManager mTvControlManager;
    private static HintDialog mHintDialog = null;
    private static HintDialog mUSBHintDialog = null;
    private HintDialog mHintDialogRemove = null;
    private HintDialog mNO_SIGNAL_HintDialog = null;
    private static HintDialog mUpdateHintDialog = null;
    /**
     * Set only by the mount branch of onReceive; otaUpdate returns false at once while it is
     * false.
     */
    private boolean update = false;
    private String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private TvSourceDialog mTvSourceDialog;
    private String UPDATE_RTC_TIME = "com.dorsazo.showtoptools.UPDATE_RTC_TIME";
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the receiver; message 2000 logs a timestamp and calls autoGammaFileControls(6).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2000:
                    Log.d("SDX", "=========== UPDATE_RTC_TIME ===========");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                    String time = format.format(new Date());
                    Log.d("SDX", "com.dorsazo.showtoptools -> updateRTCTime : " + time);
                    TvControlManager.getInstance().autoGammaFileControls(6);
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        this.mContext = context;
        // Returns before anything else, so on such devices even otaDelete is skipped.
        if (ShowTopToolsAPP.isHi3751Device()) {
            return;
        }
        Log.d("SDX", "<=========== ShowTopReceiver  ==========>" + action);
        String path = null;
        this.mTvInputManager = (TvInputManager) context.getSystemService(Context.TV_INPUT_SERVICE);
        this.mTvControlManager = TvControlManager.getInstance();
        // Runs for every action that gets past the device check, not just for mounts, so the
        // copied package is removed on unrelated broadcasts too.
        otaDelete();
        try {
            // Custom actions carry no data, so path stays null for them; any exception here is
            // swallowed and path keeps its last value.
            if (intent.getData() != null) {
                path = intent.getData().getPath();
                Log.d("SDX", "onReceive: " + action + "   " + path);
            }
        } catch (Exception e) {
        }
        try {
            // If this block throws, for example when path is null and path.equals is reached, the
            // catch leaves update and isHasUSB false.
            this.mPathList = FileUtils.getExternalPath(context, "USB");
            this.hdmi_function = SystemProperties.getBoolean("persist.sys.hdmi_control", false);
            this.usb_function = SystemProperties.getBoolean("persist.sys.usb_control", false);
            this.usb_update = SystemProperties.getBoolean("persist.sys.usb_update", false);
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // usb_update is read above, before this branch changes the property. While the
                // property is false, a mount with one storage path, or with several paths and an
                // external path, only sets persist.sys.usb_update. A later mount, with the
                // property already true, sets update so otaUpdate looks for a package.
                if (this.mPathList.size() <= 1 || path.equals("/storage/emulated/0") || this.usb_update) {
                    // Traced cases with usb_update false: one path sets the property only; two
                    // paths with the emulated path set update; two paths with another path take
                    // the outer else. With usb_update true, update is set whatever the path count.
                    if (this.mPathList.size() == 1 && !this.usb_update) {
                        SystemProperties.set("persist.sys.usb_update", "true");
                    } else {
                        this.update = true;
                    }
                } else {
                    SystemProperties.set("persist.sys.usb_update", "true");
                }
            }
            if (this.mPathList != null && this.mPathList.size() > 1 && this.usb_function) {
                if (!path.equals("/storage/emulated/0")) {
                    this.isHasUSB = true;
                }
            }
        } catch (Exception e) {
        }
        // In factory mode only a mount is acted on, and only the OTA check runs; both outcomes
        // return without showing connect, remove or source dialogs.
        if (SystemProperties.getBoolean("persist.sys.factorymode", false)) {
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                Log.d("SDX", "<=========== onReceive: USB device add ==========>");
                if (otaUpdate(context, path)) {
                    Log.d("SDX", "=====otaUpdate=====");
                    return;
                }
                return;
            }
            return;
        }
        Log.d("SDX", "===== onReceive path: " + path);
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            Log.d("SDX", "onReceive: USB device add");
            // A found OTA package wins; the connect hint appears only when no package is found and
            // none is already showing.
            if (otaUpdate(context, path)) {
                Log.d("SDX", "=====otaUpdate=====");
            } else if (this.isHasUSB && !ShowTopToolsAPP.isADDHintDialogShow()) {
                this.mHintDialog = new HintDialog(context.getApplicationContext(), R.style.Center_DialogRight);
                this.mHintDialog.initView(HintDialog.CONNECT_TYPE, path);
                this.mHintDialog.show();
            }
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            Log.d("SDX", "onReceive: USB device removal");
            // Each broadcast reaches a new receiver instance, so the hints are held in static
            // fields for the removal to close them.
            if (this.mUpdateHintDialog != null) {
                this.mUpdateHintDialog.dismiss();
            }
            if (this.mHintDialog != null) {
                this.mHintDialog.dismiss();
            }
            if (this.mUSBHintDialog != null) {
                this.mUSBHintDialog.dismiss();
            }
            // Unlike the connect hint, the removal hint does not need isHasUSB; it needs a data
            // path and USB control on.
            if (path != null && this.usb_function && !ShowTopToolsAPP.isRemoveHintDialogShow()) {
                this.mHintDialogRemove = new HintDialog(context.getApplicationContext(), R.style.Center_DialogRight);
                this.mHintDialogRemove.initView(HintDialog.DISCONNECT_TYPE, path);
                this.mHintDialogRemove.show();
            }
        } else if (action.equals("com.dorsazo.showtoptools.HDMI_IN")) {
            // With HDMI control off, the source dialog opens without checking any input.
            if (this.hdmi_function) {
                List<TvInputInfo> inputList = this.mTvInputManager.getTvInputList();
                // isHasHDMI becomes true if at least one HDMI-type input passes isInputEnabled;
                // non-HDMI inputs are only skipped.
                for (int i = 0; i < inputList.size(); i++) {
                    // Only HDMI inputs decide between the source dialog and the no-signal hint.
                    if (inputList.get(i).getType() == TvInputInfo.TYPE_HDMI) {
                        boolean enabled = isInputEnabled(inputList.get(i));
                        if (enabled) {
                            this.isHasHDMI = true;
                        }
                        Log.e("SDX", "======tuneTvView==========" + enabled + "   " + inputList.get(i).toString() + "     Type: " + inputList.get(i).getType());
                    }
                }
                if (this.isHasHDMI) {
                    if (!ShowTopToolsAPP.isTvSourceDialogShow()) {
                        this.mTvSourceDialog = new TvSourceDialog(context.getApplicationContext(), R.style.DialogRight);
                        this.mTvSourceDialog.show();
                    }
                } else if (!ShowTopToolsAPP.isNO_SIGNALHintDialogShow()) {
                    this.mNO_SIGNAL_HintDialog = new HintDialog(context.getApplicationContext(), R.style.Center_DialogRight);
                    this.mNO_SIGNAL_HintDialog.initView(HintDialog.NO_SIGNAL_TYPE, path);
                    this.mNO_SIGNAL_HintDialog.show();
                }
            } else if (!ShowTopToolsAPP.isTvSourceDialogShow()) {
                this.mTvSourceDialog = new TvSourceDialog(context.getApplicationContext(), R.style.DialogRight);
                this.mTvSourceDialog.show();
            }
        } else if (action.equals("com.dorsazo.showtoptools.SHOW_USB")) {
            if (!ShowTopToolsAPP.isSCANHintDialogShow() && this.usb_function) {
                this.mUSBHintDialog = new HintDialog(context.getApplicationContext(), R.style.Center_DialogRight);
                this.mUSBHintDialog.initView(HintDialog.SCAN_TYPE, path);
                this.mUSBHintDialog.show();
            }
        } else if (intent.getAction().equals("com.android.tv.settings.UPDATE_ROTATION_LOGO")) {
            Log.d("SDX", "<=========== com.android.tv.settings.UPDATE_ROTATION_LOGO ==========>");
            // Any value other than portrait, seascape or upsideDown, including the default
            // landscape, selects the landscape logo.
            String orientation = SystemProperties.get("persist.sys.screenorientation", "landscape");
            if (orientation.equals("portrait")) {
                ModeSetting.getInstance().updateLogoBmp("/vendor/etc/logo_portrait.bmp");
            } else if (orientation.equals("seascape")) {
                ModeSetting.getInstance().updateLogoBmp("/vendor/etc/logo_seascape.bmp");
            } else if (orientation.equals("upsideDown")) {
                ModeSetting.getInstance().updateLogoBmp("/vendor/etc/logo_upsideDown.bmp");
            } else {
                ModeSetting.getInstance().updateLogoBmp("/vendor/etc/logo_landscape.bmp");
            }
        } else if (action.equals(UPDATE_RTC_TIME)) {
            // The gamma call happens later, when the handler processes message 2000, not inside
            // onReceive.
            this.handler.sendEmptyMessage(2000);
        }
    }

    /**
     * Maps the input to a hardware device id and then to a SourceInput; connectStatus stays -1
     * when no SourceInput is found. The result is false only when the input is passthrough, the
     * status is not 1 and the device id is not 15. Example: passthrough, no source, id 5 gives
     * status -1 and false; the same with id 15 gives true; any non-passthrough input gives true.
     */
    private boolean isInputEnabled(TvInputInfo input) {
        int deviceId = DroidLogicTvUtils.getHardwareDeviceId(input);
        Log.d("SDX", "==isInputEnabled=== getHardwareDeviceId:tvInputId = " + input.getId() + "  ===== deviceId :" + deviceId);
        TvControlManager.SourceInput source = DroidLogicTvUtils.parseTvSourceInputFromDeviceId(deviceId);
        int connectStatus = -1;
        if (source != null) {
            connectStatus = this.mTvControlManager.GetSourceConnectStatus(source);
        } else {
            Log.w("SDX", "===== cannot find tvSourceInput");
        }
        return !(input.isPassthroughInput() && 1 != connectStatus && deviceId != 15);
    }

    /**
     * Looks for a fixed file name at the root of the mount path; with a null path the name becomes
     * "null/T963_OTA_update.zip", which fails the exists check. It returns true whenever the file
     * exists, even if a hint is already showing and no new one is created.
     */
    private boolean otaUpdate(Context context, String path) {
        if (!this.update) {
            Log.d("SDX", "-------otaUpdate--------");
            return false;
        }
        String otaPath = path + "/T963_OTA_update.zip";
        File file = new File(otaPath);
        if (file.exists()) {
            TvControlManager tvControlManager = TvControlManager.getInstance();
            // Called before the prompt appears, each time a package is found.
            tvControlManager.autoGammaFileControls(0);
            Log.d("SDX", "找到OTA包:" + otaPath + " 准备升级！");
            if (!ShowTopToolsAPP.isUPDATE_HintDialogShow()) {
                this.mUpdateHintDialog = new HintDialog(context.getApplicationContext(), R.style.Center_DialogRight);
                this.mUpdateHintDialog.initView(HintDialog.OTA_UPDATE_TYPE, path);
                this.mUpdateHintDialog.show();
            }
            return true;
        }
        Log.d("SDX", "没找到OTA包");
        return false;
    }

    /**
     * Fixed location under the app's own data directory; the boolean from delete is not checked.
     */
    private void otaDelete() {
        File otaFile = new File("/data/data/com.dorsazo.showtoptools/files/T963_OTA_update.zip");
        if (otaFile.exists()) {
            Log.d("SDX", "找到OTA包:" + otaFile + " 准备删除！");
            otaFile.delete();
            return;
        }
        Log.d("SDX", "没找到OTA包,无需删除！");
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise the active
     * network's isAvailable value.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
            return false;
        }
        return false;
    }
}
