/*
 * Shows one HDMI input full screen, choosing between two playback paths by device check. On Hi3751
 * devices it sizes a full-screen rectangle, selects a source through the vendor source manager and
 * follows signal-status events. On other devices it writes an HDCP 2.2 receive key, resolves the
 * HDMI1 to HDMI3 input ids from TvInputManager and tunes TvView to the passthrough channel of the
 * chosen port. TvView callbacks then drive the resolution label and the no-signal overlay. All of
 * these UI changes go through mTvHandler messages, which onStop clears; a no-signal overlay left
 * up for 60 s finishes the activity.
 */
package com.dorsazo.showtoptools.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.media.tv.TvContentRating;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.media.tv.TvTrackInfo;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.droidlogic.app.SystemControlManager;
import com.droidlogic.app.tv.ChannelInfo;
import com.droidlogic.app.tv.DroidLogicTvUtils;
import com.droidlogic.app.tv.TvControlManager;
import com.droidlogic.app.tv.TvDataBaseManager;
import com.droidlogic.app.tv.TvInSignalInfo;
import com.selnelor.android.tv.TvListenerManager;
import com.selnelor.android.tv.TvSourceManager;
import com.selnelor.android.tv.listener.OnTvEventListener;
import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.vo.RectInfo;
import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.ShowTopToolsAPP;
import com.dorsazo.showtoptools.SystemProperties;
import com.dorsazo.showtoptools.usb.HintDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class TvSourceActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "SDX";
    private static final String ACTION_OTP_INPUT_SOURCE_CHANGE = "droidlogic.tv.action.OTP_INPUT_SOURCE_CHANGED";
    public static final String DTVKIT_PACKAGE = "org.dtvkit.inputsource";
    private static final int TV_MSG_PLAY_TV = 0;
    /**
     * Created anew on each Hi3751 onResume and filled by setWindow before being handed to
     * selectSource.
     */
    private RectInfo rect;
    private SurfaceHolder surfaceHolder;
    private RelativeLayout main;
    private TvView tvView = null;
    /**
     * Passthrough channel URI of the input last tuned, or of the input just added in onInputAdded;
     * only logged after it is built.
     */
    private Uri mChannelUri;
    /**
     * Guards unregisterBroadcasts so the receiver is unregistered at most once per registration.
     */
    private boolean isRegister = false;
    private LinearLayout nosignal;
    private TextView info;
    private TextView hdmi_index;
    /**
     * Port requested by the launching intent. Values 1 to 3 pick that HDMI port; 0, the default
     * when the extra is absent, makes tuneTvView use the persisted port. onResume also uses it for
     * the port label text.
     */
    private int HDMI_INDEX = 0;

    private SurfaceView surfaceView;
    /**
     * Input id of the last successful tune request; onInputRemoved clears it, which stops the
     * retry in onConnectionFailed.
     */
    private String mTvInputId;
    private TvInputManager mTvInputManager;
    private TvDataBaseManager mTvDataBaseManager;
    private TvControlManager mTvControlManager;
    private TvInputChangeCallback mTvInputChangeCallback;
    /**
     * compareInputId compares prefixes only when both ids split into exactly this many
     * slash-separated segments.
     */
    private static final int INPUT_ID_LENGTH = 3;

    /**
     * Set by initHdmiId; each stays null when no HDMI input id contains the matching "HdmiN" text.
     */
    private String HDMI1tvInputId = null;
    private String HDMI2tvInputId = null;
    private String HDMI3tvInputId = null;

    /**
     * Message codes: 2000 and 1009 finish, TV_MSG_PLAY_TV tunes, 1005 hides the resolution label,
     * 1006 hides the port label, 1007 shows the no-signal overlay and arms 1009, and 1008 cancels
     * a pending 1009 and hides the overlay. The handler binds to the looper of the thread that
     * builds the activity, so these run on the UI thread.
     */
    Handler mTvHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 2000:
                    finish();
                    break;
                case TV_MSG_PLAY_TV:
                    Log.d(TAG, "======== bootvideo is stopped, and tvapp released, start tv play");
                    if (initChannelWhenChannelReady()) {
                        Log.d(TAG, "======== start tv play");
                        tuneTvView();
                    } else {
                        Log.d(TAG, "======== screen blocked and no need start tv play");
                    }
                    break;
                case 1005:
                    info.setVisibility(View.GONE);
                    break;
                case 1006:
                    hdmi_index.setVisibility(View.GONE);
                    break;
                case 1007:
                    Log.d(TAG, "======== 1007");
                    nosignal.setVisibility(View.VISIBLE);
                    // 60000 ms: if no 1008 arrives within a minute of losing signal, 1009 closes
                    // the activity.
                    mTvHandler.sendEmptyMessageDelayed(1009, 60000);
                    break;
                case 1008:
                    Log.d(TAG, "======== 1008");
                    // Cancelling first keeps an earlier no-signal timer from finishing the
                    // activity after video has come back.
                    mTvHandler.removeMessages(1009);
                    nosignal.setVisibility(View.GONE);
                    break;
                case 1009:
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {//启动TV
        super.onCreate(savedInstanceState);
        ShowTopToolsAPP.setupApp(getApplication());
        setContentView(R.layout.content_main);
        // A missing extra gives 0, so a plain launch tunes the persisted port.
        HDMI_INDEX = getIntent().getIntExtra("HDMI_INDEX", 0);
        main = findViewById(R.id.main);
        tvView = findViewById(R.id.tv_view);
        nosignal = findViewById(R.id.tishi);
        info = findViewById(R.id.info);
        hdmi_index = findViewById(R.id.hdmi_index);
        surfaceView = findViewById(R.id.surfaceView);
        // Hi3751 devices show video through the SurfaceView and the SelneLor source manager. All
        // other devices use TvView driven by TvInputManager.
        if (ShowTopToolsAPP.isHi3751Device()) {
            tvView.setVisibility(View.GONE);
            hdmi_index.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
        } else {
            // writeHDCP catches and logs any exception from reading or writing the key, so startup
            // goes on without it.
            writeHDCP();// write HDCP RX 2.2 key
            mTvInputManager = (TvInputManager) getSystemService(Context.TV_INPUT_SERVICE);
            mTvDataBaseManager = new TvDataBaseManager(this);
            mTvInputChangeCallback = new TvInputChangeCallback();
            mTvControlManager = TvControlManager.getInstance();
            // Set before the first tune so video available and unavailable events reach the label
            // and overlay handling.
            tvView.setCallback(new TvViewInputCallback());
            tvView.setVisibility(View.VISIBLE);
            if (mTvInputChangeCallback == null) {
                mTvInputChangeCallback = new TvInputChangeCallback();
                Log.d(TAG, "registerCallback:" + mTvInputChangeCallback);
                // A plain new Handler() here delivers input add and remove callbacks on the UI
                // thread; onDestroy unregisters this callback.
                mTvInputManager.registerCallback(mTvInputChangeCallback, new Handler());
            } else {
                mTvInputManager.registerCallback(mTvInputChangeCallback, new Handler());
            }
            // Must run after mTvInputManager is set and before onResume posts TV_MSG_PLAY_TV,
            // because tuneTvView reads the three HDMI ids filled here.
            initHdmiId();
            String orientation = SystemProperties.get("persist.sys.screenorientation", "landscape");
            if (orientation.equals("portrait") || orientation.equals("upsideDown")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    private void writeHDCP() {
        SystemControlManager systemControlManager = SystemControlManager.getInstance();
        try {
            boolean res = writeHdcpRX22Key(systemControlManager);
            Log.d(TAG, "  writeHdcpRX22Key:" + res);
        } catch (Exception e) {
            Log.e(TAG, "===>" + e.toString());
        }
    }

    /**
     * Loads the HDCP 1.4 key file as ints and passes the array with its length to the system
     * control manager.
     */
    public boolean writeHdcpRX14Key(SystemControlManager systemControlManager) {
        String hdcpPath = "/vendor/etc/HDCPKEY14_0.bin";
        Log.d(TAG, "==========writeHdcpRX14Key=====--> " + hdcpPath);
        int[] data_hdcp = getFileDataInt(hdcpPath);
        return systemControlManager.writeHdcpRX14Key(data_hdcp, data_hdcp.length);
    }

    /**
     * Same as writeHdcpRX14Key but reads the 2.2 key file and calls the 2.2 write.
     */
    public boolean writeHdcpRX22Key(SystemControlManager systemControlManager) {
        String hdcpPath = "/vendor/etc/HDCPKEY22_0.bin";
        Log.d(TAG, "==========writeHdcpRX22Key=====--> " + hdcpPath);
        int[] data_hdcp = getFileDataInt(hdcpPath);
        return systemControlManager.writeHdcpRX22Key(data_hdcp, data_hdcp.length);
    }

    /**
     * Returns the file as one int per byte. A missing or empty file gives length 0 and returns
     * null, as do end of stream and IOException. Java bytes are signed, so bytes 0x80 to 0xFF
     * become negative ints; for example 0xF0 becomes -16.
     */
    private int[] getFileDataInt(String sourcePath) {
        File file = new File(sourcePath);
        int size = (int) file.length();
        if (size <= 0) {
            return null;
        }
        int len = 0;
        // Both arrays are sized to the whole file, and a single read fills the byte buffer; any
        // int slots past len stay 0.
        byte[] b = new byte[size];
        int[] ret = new int[size];
        try (FileInputStream input = new FileInputStream(sourcePath);
             BufferedInputStream inBuff = new BufferedInputStream(input, size)) {
            if ((len = inBuff.read(b)) == -1) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        for (int i = 0; i < len; i++) {
            ret[i] = b[i];
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the index changes here; the onResume that follows a re-delivered intent posts
        // TV_MSG_PLAY_TV, which tunes the new port.
        HDMI_INDEX = intent.getIntExtra("HDMI_INDEX", 0);
        Log.d(TAG, "onNewIntent  HDMI_INDEX:" + HDMI_INDEX);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "   onResume");
        if (ShowTopToolsAPP.isHi3751Device()) {
            surfaceHolder = surfaceView.getHolder();
            rect = new RectInfo();
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });
            // rect must exist before setWindow, which fills it and selects the source.
            setWindow();
            registerTvEventListener();
        } else {
            // Posted rather than called so tuning runs after onResume returns, on the handler's
            // turn.
            mTvHandler.sendEmptyMessage(TV_MSG_PLAY_TV);
            registerBroadcasts();
            // An index outside 0 to 3 leaves the label with its previous text but still shows it.
            if (HDMI_INDEX == 0) {
                hdmi_index.setText(" HDMI ");
            } else if (HDMI_INDEX == 1) {
                hdmi_index.setText(" HDMI1 ");
            } else if (HDMI_INDEX == 2) {
                hdmi_index.setText(" HDMI2 ");
            } else if (HDMI_INDEX == 3) {
                hdmi_index.setText(" HDMI3 ");
            }
            hdmi_index.setVisibility(View.VISIBLE);
            // The port label hides itself 4.5 s after each resume.
            mTvHandler.sendEmptyMessageDelayed(1006, 4500);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate and the first tune.
        if (mTvInputManager != null) mTvInputManager.unregisterCallback(mTvInputChangeCallback);
        if (mChannelObserver != null) getContentResolver().unregisterContentObserver(mChannelObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Hi3751 devices drop their signal listener; of the other devices, only T963 ones
        // unregister the broadcast receiver.
        if (ShowTopToolsAPP.isHi3751Device()) {
            unRegisterTvEventListener();
        } else if (ShowTopToolsAPP.isT963Device()) {
            unregisterBroadcasts();
        }

        // Clearing every code stops a delayed tune, label hide or 60 s finish from firing while
        // the activity is stopped; the next onResume posts a fresh TV_MSG_PLAY_TV.
        mTvHandler.removeMessages(1005);
        mTvHandler.removeMessages(1006);
        mTvHandler.removeMessages(TV_MSG_PLAY_TV);
        mTvHandler.removeMessages(1007);
        mTvHandler.removeMessages(1008);
        mTvHandler.removeMessages(1009);
    }

    /**
     * The negative button only dismisses, so playback continues. The positive button records
     * "SHOWTOP" as the input source in system settings and then finishes.
     */
    private void showDialog() {//显示对话框
        AlertDialog dialog = new AlertDialog.Builder(TvSourceActivity.this)
                .setMessage(R.string.hdmi_tips)
                .setNegativeButton(R.string.colse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Settings.System.putString(TvSourceActivity.this.getContentResolver(), "setting_input_source", "SHOWTOP");
                        finish();
                    }
                }).create();
        dialog.show();
    }

    //拦截back键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "===========TvSourceActivity============" + keyCode);
        // Back is consumed and only opens the confirm dialog; the activity closes only through its
        // positive button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_1) {
            Log.e(TAG, "=========KEYCODE_MENU=KeyEvent.KEYCODE_1=====" + keyCode);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            Log.e(TAG, "=========KEYCODE_MENU======");
            // Opens the HDMI 2.0 switch screen of the TV settings package, then still passes the
            // key to the default handling.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.droidlogic.tv.settings", "com.droidlogic.tv.settings.tvoption.Hdmi20SwitchActivity"));
            startActivity(intent);
        } else if (keyCode == KeyEvent.KEYCODE_PROG_BLUE) {
            // Show the storage hint unless the device is in factory mode
            if (SystemProperties.getBoolean("persist.sys.usb_control", false)
                    && !SystemProperties.getBoolean("persist.sys.factorymode", false)) {
                HintDialog hintDialog = new HintDialog(TvSourceActivity.this, R.style.Center_DialogRight);
                hintDialog.initView(HintDialog.SWITCH_CHANNEL_USB_TYPE, null);
                // The dialog gets mTvHandler so it can post messages into this activity's message
                // codes.
                hintDialog.setHandler(mTvHandler);
                hintDialog.show();
            }
            // Blue is consumed whether or not the hint dialog was shown.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Derives a label from the signal format name split on underscores, where index 4 is the
     * resolution part. For TVIN_SIG_FMT_HDMI_1440X480I_60HZ the split gives six parts, strings[4]
     * "1440X480I" is replaced by "480I", and with reserved 60 the mode becomes "480I_60HZ", plus "
     * DVI" for a DVI signal. The method returns it as "  480I_60HZ". A name with fewer than five
     * parts returns "".
     */
    public String getResolution() {
        String mode = "";
        TvInSignalInfo tvinsignalinfo = mTvControlManager.GetCurrentSignalInfo();
        String[] strings = tvinsignalinfo.sigFmt.toString().split("_");
        Log.d(TAG, "========================== = " + tvinsignalinfo.sigFmt.toString());
        boolean isHdmi = true;
        if (tvinsignalinfo.sigFmt == TvInSignalInfo.SignalFmt.TVIN_SIG_FMT_HDMI_1440X480I_60HZ ||
                tvinsignalinfo.sigFmt == TvInSignalInfo.SignalFmt.TVIN_SIG_FMT_HDMI_1440X480I_120HZ ||
                tvinsignalinfo.sigFmt == TvInSignalInfo.SignalFmt.TVIN_SIG_FMT_HDMI_1440X480I_240HZ ||
                tvinsignalinfo.sigFmt == TvInSignalInfo.SignalFmt.TVIN_SIG_FMT_HDMI_2880X480I_60HZ ||
                tvinsignalinfo.sigFmt == TvInSignalInfo.SignalFmt.TVIN_SIG_FMT_HDMI_2880X480I_60HZ) {
            strings[4] = "480I";
        } else if (tvinsignalinfo.sigFmt == TvInSignalInfo.SignalFmt.TVIN_SIG_FMT_HDMI_1440X576I_50HZ ||
                tvinsignalinfo.sigFmt == TvInSignalInfo.SignalFmt.TVIN_SIG_FMT_HDMI_1440X576I_100HZ ||
                tvinsignalinfo.sigFmt == TvInSignalInfo.SignalFmt.TVIN_SIG_FMT_HDMI_1440X576I_200HZ) {
            strings[4] = "576I";
        }
        if (strings != null) {
            Log.d(TAG, "strings = " + Arrays.toString(strings) + ", isHdmi = " + isHdmi);
        }
        if (strings != null && strings.length > 4)
            mode = strings[4];

        // The reserved field and DVI flag are appended only when the name has a sixth part.
        if (strings != null && strings.length > 5 && isHdmi) {
            mode = mode + "_" + tvinsignalinfo.reserved + "HZ";
            if (mTvControlManager.IsDviSignal()) {
                mode = mode + " DVI";
            }
            Log.d(TAG, "mode = " + mode);
        }

        if (mode != null && !mode.trim().isEmpty()) {
            return "  " + mode;
        } else {
            return "";
        }
    }

    private void registerBroadcasts() {
        // Each non-Hi3751 onResume registers the receiver again.
        isRegister = true;
        IntentFilter otpFilter = new IntentFilter();
        otpFilter.addAction(ACTION_OTP_INPUT_SOURCE_CHANGE);
        otpFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        registerReceiver(otherReceiver, otpFilter);
    }

    private void unregisterBroadcasts() {
        if (isRegister) {
            isRegister = false;
            unregisterReceiver(otherReceiver);
        }
    }

    @Override
    public void onClick(View view) {
    }

    //广播接收
    private BroadcastReceiver otherReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, " =============== receive " + action);

            // An input source change re-tunes through the handler; boot completed is received but
            // does nothing.
            if (ACTION_OTP_INPUT_SOURCE_CHANGE.equals(action)) {
                mTvHandler.sendEmptyMessage(TV_MSG_PLAY_TV);

            } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            }

        }
    };

    /**
     * An input counts as enabled when it is not passthrough, when its source reports connect
     * status 1, or when its hardware device id is 15. When the device id maps to no source input,
     * ret stays -1, so such a passthrough input passes only through the device id check.
     */
    private boolean isInputEnabled(TvInputInfo input) {
        int deviceId = DroidLogicTvUtils.getHardwareDeviceId(input);
        Log.d(TAG, "==isInputEnabled=== getHardwareDeviceId:tvInputId = " + input.getId() + "  ===== deviceId :" + deviceId);
        TvControlManager.SourceInput tvSourceInput = DroidLogicTvUtils.parseTvSourceInputFromDeviceId(deviceId);

        int ret = -1;
        if (tvSourceInput != null) {
            ret = mTvControlManager.GetSourceConnectStatus(tvSourceInput);
        } else {
            Log.w(TAG, "===== cannot find tvSourceInput");
        }

        return !input.isPassthroughInput() || 1 == ret || deviceId == 15;

    }

    /**
     * Tunes the given input id directly and hides the HDMI label after 3 s. Exceptions from tuning
     * are logged.
     */
    private void hdmiToggle(String hdmi_id, int index) {
        mTvHandler.sendEmptyMessageDelayed(1006, 3000);
        mChannelUri = TvContract.buildChannelUriForPassthroughInput(hdmi_id);
        Log.e(TAG, "===========current_inputid:" + hdmi_id + "   mChannelUri:" + mChannelUri);
        try {
            tvView.tune(hdmi_id, mChannelUri);
            // The channel observer is registered once, on the first tune that does not throw;
            // onDestroy unregisters it.
            if (mChannelObserver == null) {
                mChannelObserver = new ChannelObserver();
                getContentResolver().registerContentObserver(TvContract.Channels.CONTENT_URI, true, mChannelObserver);
            }
        } catch (Exception e) {
            Log.e(TAG, "tune " + hdmi_id + " failed", e);
        }
    }

    /**
     * Scans every input and keeps the HDMI ones. Each id is sorted by the first of "Hdmi1",
     * "Hdmi2" or "Hdmi3" it contains, and a later input with the same text overwrites an earlier
     * one. Non-HDMI inputs are ignored.
     */
    private void initHdmiId() {
        List<TvInputInfo> inputList = mTvInputManager.getTvInputList();
        for (int i = 0; i < inputList.size(); i++) {
            if (inputList.get(i).getType() == TvInputInfo.TYPE_HDMI) {
                if (inputList.get(i).getId().contains("Hdmi1")) {
                    HDMI1tvInputId = inputList.get(i).getId();
                } else if (inputList.get(i).getId().contains("Hdmi2")) {
                    HDMI2tvInputId = inputList.get(i).getId();
                } else if (inputList.get(i).getId().contains("Hdmi3")) {
                    HDMI3tvInputId = inputList.get(i).getId();
                }
                Log.e(TAG, "======tuneTvView==========   " + inputList.get(i).toString() + "     Type: " + inputList.get(i).getType());
            }
        }
    }

    /**
     * HDMI_INDEX 1 to 3 pick that port. For 0, the persisted port id is used: 2 gives HDMI2, 3
     * gives HDMI3, and any other value, including the default 1, gives HDMI1. Any exception while
     * tuning is logged.
     */
    private void tuneTvView() {
        int portId;
        String current_inputid;
        if (HDMI_INDEX == 1) {
            current_inputid = HDMI1tvInputId;
        } else if (HDMI_INDEX == 2) {
            current_inputid = HDMI2tvInputId;
        } else if (HDMI_INDEX == 3) {
            current_inputid = HDMI3tvInputId;
        } else {
            // The persisted id defaults to 1 when the property is unset.
            portId = SystemProperties.getInt("persist.sys.tv_current_inputid", 1);
            if (portId == 2) {
                current_inputid = HDMI2tvInputId;
            } else if (portId == 3) {
                current_inputid = HDMI3tvInputId;
            } else {
                current_inputid = HDMI1tvInputId;
            }
        }
        mChannelUri = TvContract.buildChannelUriForPassthroughInput(current_inputid);
        try {
            Log.e(TAG, "===========current_inputid:" + current_inputid + "   mChannelUri:" + mChannelUri);
            // mTvInputId is updated only when a URI was built, so the removal and retry logic
            // follow the last input actually tuned.
            if (mChannelUri != null) {
                mTvInputId = current_inputid;
                tvView.tune(current_inputid, mChannelUri);
                if (mChannelObserver == null) {
                    mChannelObserver = new ChannelObserver();
                    getContentResolver().registerContentObserver(TvContract.Channels.CONTENT_URI, true, mChannelObserver);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "tune " + current_inputid + " failed", e);
        }
    }

    /**
     * Matches ids that are equal, or that both have three slash-separated segments with the same
     * first two. For example, "a/b/c" matches "a/b/d", but "a/x/c" does not match "a/b/c". A null
     * info or an empty id on either side gives false.
     */
    private boolean compareInputId(String inputId, TvInputInfo info) {

        Log.d(TAG, "compareInputId currentInputId " + inputId + " info " + info);

        if (info == null) {
            Log.d(TAG, "compareInputId info null");
            return false;
        }
        String infoInputId = info.getId();
        if (TextUtils.isEmpty(inputId) || TextUtils.isEmpty(infoInputId)) {
            Log.d(TAG, "inputId empty");
            return false;
        }
        Log.d(TAG, "============compareInputId infoInputId:" + infoInputId + "     inputId:" + inputId);

        if (TextUtils.equals(inputId, infoInputId))
            return true;

        String[] inputIdArr = inputId.split("/");
        String[] infoInputIdArr = infoInputId.split("/");
        if ((inputIdArr.length == INPUT_ID_LENGTH) && (infoInputIdArr.length == INPUT_ID_LENGTH)) {
            Log.d(TAG, "============compareInputId inputIdArr[0] :" + inputIdArr[0] + "     infoInputIdArr[0]::" + infoInputIdArr[0]
                    + "     inputIdArr[1]: " + inputIdArr[1] + "  infoInputIdArr[1]:" + infoInputIdArr[1]);
            if (inputIdArr[0].equals(infoInputIdArr[0]) && inputIdArr[1].equals(infoInputIdArr[1]))
                return true;
        }

        return false;
    }

    /**
     * Reads the stored channel index, with -1 when unset, and looks up that channel only to log
     * it; the returned value does not depend on the lookup.
     */
    private boolean initChannelWhenChannelReady() {
        boolean result = false;
        long channelId = Settings.System.getLong(getContentResolver(),
                "tv_dtv_channel_index", -1);
        if (channelId != -1) {
            Uri channelUri = TvContract.buildChannelUri(channelId);
            ChannelInfo currentChannel = mTvDataBaseManager.getChannelInfo(channelUri);
            Log.d(TAG, "initChannelWhenChannelReady isChannelBlocked =    " + channelUri + "  " + currentChannel);
        }
        Log.d(TAG, "initChannelWhenChannelReady isChannelBlocked = " + result);
        return true;
    }

    //handle the different inputhander
    private final class TvInputChangeCallback extends TvInputManager.TvInputCallback {
        /**
         * Any added input triggers a re-tune of the selected port, not of the added input, and
         * tuneTvView then overwrites mChannelUri.
         */
        @Override
        public void onInputAdded(String inputId) {
            String current_inputid = DroidLogicTvUtils.getCurrentInputId(
                    getApplicationContext());
            mChannelUri = TvContract.buildChannelUriForPassthroughInput(inputId);
            Log.d(TAG, "==== onInputAdded, inputId=" + inputId + " curent inputid=" + current_inputid + "curent mChannelUri" + mChannelUri);
            tuneTvView();
        }

        @Override
        public void onInputRemoved(String inputId) {
            Log.d(TAG, "==== onInputRemoved, inputId=" + inputId + " curent inputid=" + mTvInputId + ",this:" + this);
            // Clearing mTvInputId makes a pending onConnectionFailed retry return without tuning.
            if (TextUtils.equals(inputId, mTvInputId)) {
                Log.d(TAG, "==== current input device removed");
                mTvInputId = null;//没有信号
            }
        }
    }

    /**
     * Turns TvView playback events into handler messages for the resolution label and the
     * no-signal overlay.
     */
    public class TvViewInputCallback extends TvView.TvInputCallback {
        @Override
        public void onVideoSizeChanged(String inputId, int width, int height) {
            Log.d(TAG, "==========onVideoSizeChanged=======" + width + "    " + height);
            super.onVideoSizeChanged(inputId, width, height);
        }

        @Override
        public void onVideoAvailable(String inputId) {
            // getResolution queries the current signal info on each call, so it runs twice here.
            if (getResolution() != null) {
                info.setVisibility(View.VISIBLE);
                info.setText(getResolution());
            }
            // The resolution label hides after 4.5 s, and 1008 removes the overlay and cancels the
            // 60 s finish.
            mTvHandler.sendEmptyMessageDelayed(1005, 4500);
            mTvHandler.sendEmptyMessage(1008);
        }

        @Override
        public void onConnectionFailed(String inputId) {
            Log.d(TAG, "====onConnectionFailed==inputId =" + inputId);
            // Waits 200 ms on a worker thread, then re-tunes the selected port unless mTvInputId
            // is empty, meaning the input was removed or never tuned. Each further failure starts
            // another retry.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(mTvInputId)) {
                        return;
                    }
                    Log.d(TAG, "====onConnectionFailed==inputId =" + mTvInputId + "  " + mChannelUri);
                    tuneTvView();
                }
            }).start();
        }

        @Override
        public void onVideoUnavailable(String inputId, int reason) {
            Log.d(TAG, "====onVideoUnavailable==inputId =" + inputId + ", ===reason =" + reason);
            // Shows the overlay and starts the 60 s countdown to finish.
            mTvHandler.sendEmptyMessage(1007);
        }

        @Override
        public void onContentBlocked(String inputId, TvContentRating rating) {
            Log.d(TAG, "====onContentBlocked");
        }

        @Override
        public void onContentAllowed(String inputId) {
            Log.d(TAG, "====onContentAllowed ");
        }

        @Override
        public void onTracksChanged(String inputId, List<TvTrackInfo> tracks) {
            Log.d(TAG, "onTracksChanged inputId = " + inputId);
        }

        @Override
        public void onTrackSelected(String inputId, int type, String trackId) {
            Log.d(TAG, "onTrackSelected inputId = " + inputId + ", type = " + type + ", trackId = " + trackId);
        }
    }

    /**
     * Only logs channel table changes. Its handler is created on the thread that builds it, which
     * is the UI thread for both tune paths started from the handler, and onChange is delivered
     * there.
     */
    private final class ChannelObserver extends ContentObserver {
        public ChannelObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "detect channel changed =" + uri);
        }
    }

    private ChannelObserver mChannelObserver;


    /**
     * Uses a 3840x2160 rectangle when persist.sys.display.4k2k is true, otherwise 1920x1080, both
     * at the origin, then selects source 10 with it.
     */
    void setWindow() {
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        if (SystemProperties.getBoolean("persist.sys.display.4k2k", false)) {
            rect.setX(0);
            rect.setY(0);
            rect.setW(3840);
            rect.setH(2160);
        } else {
            rect.setX(0);
            rect.setY(0);
            rect.setW(1920);
            rect.setH(1080);
        }

        selectSource(10, rect);
    }


    /**
     * The source holder name is set before the source is selected, and the window rectangle is
     * applied only when one is given.
     */
    public void selectSource(int enInputSource, RectInfo rectInfo) {
        TvSourceManager tvSourceManager = TvSourceManager.getInstance();
        tvSourceManager.setSourceHolder("HiTvPlayer");
        tvSourceManager.selectSource(enInputSource, 0);
        if (null != rectInfo) {
            HitvManager.getInstance().getSourceManager().setWindowRect(rectInfo, 0, false);
        }
    }

    private static TvListenerManager getTvListenerManager() {
        return TvListenerManager.getInstance();
    }

    public void registerTvEventListener() {
        registerOnTvEventListener(tvEventListener);
    }

    public void unRegisterTvEventListener() {
        unregisterOnTvEventListener(tvEventListener);
    }

    /**
     * Registration and unregistration do nothing on devices other than Hi3751.
     */
    public void registerOnTvEventListener(HalOnTvEventListener tvEventListener) {
        if (ShowTopToolsAPP.isHi3751Device()) {
            getTvListenerManager().registerOnTvEventListener(tvEventListener);
        }
    }

    public void unregisterOnTvEventListener(HalOnTvEventListener tvEventListener) {
        if (ShowTopToolsAPP.isHi3751Device()) {
            getTvListenerManager().unregisterOnTvEventListener(tvEventListener);
        }
    }

    /**
     * Status 1 hides the port label and shows the overlay, which starts the 60 s finish. Status 0
     * hides the label and clears the overlay and its timer. Other statuses are only logged.
     */
    private HalOnTvEventListener tvEventListener = new HalOnTvEventListener() {

        @Override
        public void onSignalStatus(int status) {
            Log.d(TAG, "------onSignalStatus-------status:" + status);
            switch (status) {
                case 1:
                    // no signal
                    mTvHandler.sendEmptyMessage(1006);
                    mTvHandler.sendEmptyMessage(1007);
                    break;
                case 0:
                    Log.d(TAG, "HDMI");
                    mTvHandler.sendEmptyMessage(1006);
                    mTvHandler.sendEmptyMessage(1008);
                    break;
            }
        }
    };

    /**
     * Adds no methods to OnTvEventListener; it serves as the parameter type of this activity's
     * register and unregister methods.
     */
    public interface HalOnTvEventListener extends OnTvEventListener {

    }


}
