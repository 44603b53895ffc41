/*
 * Shows the device's short pop-up prompts: USB scan, USB connected or removed, open-USB prompt, no
 * signal, OTA update and source switch, each picked by a type code given to initView. Callers
 * build the dialog, call initView, then show; show and dismiss set and clear a per-type visibility
 * flag in ShowTopToolsAPP. A main-looper handler runs the timers that chain prompts: a scan hint
 * leads to a connect hint, which leads to the open-USB prompt. Buttons and D-pad center presses
 * open the USB browser, the player or the source picker, or broadcast a source switch. The OTA
 * type verifies and installs a package on a worker thread that posts progress back through the
 * handler.
 */
package com.dorsazo.showtoptools.usb;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.tv.TvInputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RecoverySystem;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.droidlogic.app.tv.TvControlManager;
import com.dorsazo.showtoptools.FileUtils;
import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.ShowTopToolsAPP;
import com.dorsazo.showtoptools.SystemProperties;
import com.dorsazo.showtoptools.UsbAcivity;
import com.dorsazo.showtoptools.source.TvSourceActivity;
import com.dorsazo.showtoptools.source.TvSourceDialog;

import java.io.File;
import java.util.List;

public class HintDialog extends Dialog implements View.OnClickListener, View.OnKeyListener{
    /**
     * Type codes 0 to 7 choose the layout, the timer and the button behavior in initView, show,
     * dismiss, onClick and onKey; ENTER_TYPE and the two switch-channel types set no
     * ShowTopToolsAPP flag.
     */
    public static final int SCAN_TYPE = 0;
    public static final int CONNECT_TYPE = 1;
    public static final int DISCONNECT_TYPE = 2;
    public static final int ENTER_TYPE = 3;
    public static final int NO_SIGNAL_TYPE = 4;
    public static final int OTA_UPDATE_TYPE = 5;
    public static final int SWITCH_CHANNEL_USB_TYPE = 6;
    public static final int SWITCH_CHANNEL_HDMI_TYPE = 7;

    /**
     * A fixed location in the app's private files directory; initView builds its own package path
     * from the path it is given instead.
     */
    public static final String OTA_PATH = "/data/data/com.dorsazo.showtoptools/files/T963_OTA_update.zip";

    /**
     * Caller-supplied handler that gets message 2000 after a switch-channel OK press; it is
     * cleared after one send, so it fires at most once.
     */
    private Handler mHandler = null;
    
    private Context mContext;
    private TextView title,hint,test_scan_hint;
    private Button ok,back,loop_playback;
    private ImageView image;
    /**
     * Defaults to SCAN_TYPE, so show and dismiss treat a dialog as a scan hint until initView sets
     * the type.
     */
    private int mType=SCAN_TYPE;
    /**
     * Filled by message 102 from FileUtils.getExternalPath; each entry is turned into a string
     * with toString.
     */
    private List mPathList=null;
    private String mPath;
    /**
     * Set only for OTA_UPDATE_TYPE, to the given directory plus the package file name; the worker
     * thread and message 104 both read it.
     */
    private String otaPath = null;
    private OtaUpdateTask otaUpdateTask = null;
    /**
     * Worker thread that runs otaUpdate; dismiss and the OTA OK button interrupt it so that
     * installation is skipped.
     */
    private Thread mThread = null;
     private TvInputChangeCallback mTvInputChangeCallback;
    
    private TvInputManager mTvInputManager;
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The callback is created before the null check, so the check is always false and
        // registration always goes through the else branch; either way the callback is registered
        // on a Handler bound to the thread running onCreate.
        mTvInputChangeCallback = new TvInputChangeCallback();
        // Kept in a field so that dismiss can unregister the callback; it stays null if the dialog
        // is dismissed before onCreate ever ran.
        mTvInputManager = (TvInputManager) mContext.getSystemService(Context.TV_INPUT_SERVICE);
        if (mTvInputChangeCallback == null) {
            mTvInputChangeCallback = new TvInputChangeCallback();
            Log.d("SDX","registerCallback:"+mTvInputChangeCallback);
            mTvInputManager.registerCallback(mTvInputChangeCallback, new Handler());
        } else {
            mTvInputManager.registerCallback(mTvInputChangeCallback, new Handler());
        }
       
    }

    public HintDialog(Context context, int theme){
        super(context, theme);
        mContext = context;
    }

    /**
     * Must run before show, because it sets the content view, the type-specific timers and the
     * window size; path may be null, as it is for the ENTER dialog that message 100 opens.
     */
    public void initView(int type,String path){

        mPath = path;
        this.mType = type;
        Log.d("SDX","initView" + " this.mPath:"+ this.mPath + "  this.mType:" + this.mType);
        if (this.mType == SCAN_TYPE){
            setContentView(R.layout.scanning_dialog);
            // After 5 s, message 102 closes the scan hint and looks for a mounted USB path so it
            // can show the connect hint.
            handler.sendEmptyMessageDelayed(102, 5000);
        }else if(this.mType == CONNECT_TYPE || this.mType == DISCONNECT_TYPE){
            setContentView(R.layout.connect_disconnect_dialog);
            image = findViewById(R.id.image);
            test_scan_hint = findViewById(R.id.test_scan_hint);
            if(this.mType == CONNECT_TYPE){
                image.setImageResource(R.mipmap.connect);
                test_scan_hint.setText( FileUtils.getExternalName(mContext, mPath) + "  " + mContext.getResources().getString(R.string.successfullyconnected));
                // After 5 s, message 100 swaps this hint for the open-USB prompt.
                handler.sendEmptyMessageDelayed(100, 5000);
            }else if(this.mType == DISCONNECT_TYPE){
                image.setImageResource(R.mipmap.disconnect);
                test_scan_hint.setText(FileUtils.getExternalName(mContext, mPath)+ "  " + mContext.getResources().getString(R.string.disconnected));
                // After 5 s, message 101 just closes the removal hint.
                handler.sendEmptyMessageDelayed(101, 5000);
            }
        }else if(this.mType == NO_SIGNAL_TYPE){
            setContentView(R.layout.nosignal_dialog);
            image = findViewById(R.id.image);
            hint = findViewById(R.id.hint);

            ok = findViewById(R.id.ok);
            back = findViewById(R.id.back);
            ok.setOnClickListener(this);
            back.setOnClickListener(this);
        }else if(this.mType == ENTER_TYPE){
            setContentView(R.layout.enter_dialog);
             image = findViewById(R.id.image);
            hint = findViewById(R.id.hint);
            hint.setText(R.string.usb);
            ok = findViewById(R.id.ok);
            back = findViewById(R.id.back);
            loop_playback = findViewById(R.id.loop_playback);
            // The loop-playback button shows only when the persist.sys.usb.autoplay property is
            // true; it defaults to hidden when the property is unset.
            boolean loop = SystemProperties.getBoolean("persist.sys.usb.autoplay", false);
            if(loop){
                loop_playback.setVisibility(View.VISIBLE);
            }else{
                loop_playback.setVisibility(View.GONE);
            }
            
            ok.setText(R.string.ok);
            back.setText(R.string.colse);
            ok.setOnClickListener(this);
            back.setOnClickListener(this);
            loop_playback.setOnClickListener(this);
            // The open-USB prompt closes itself after 15 s unless a button clears message 101
            // first.
            handler.sendEmptyMessageDelayed(101, 15000);
        }else if(this.mType == OTA_UPDATE_TYPE){

            // For example, a path of /mnt/usb gives /mnt/usb/T963_OTA_update.zip; a null path
            // would give "null/T963_OTA_update.zip", and verification of that path would then
            // fail.
            otaPath = mPath+"/T963_OTA_update.zip";
            
            setContentView(R.layout.update_dialog);
            image = findViewById(R.id.image);
            hint = findViewById(R.id.hint);
            hint.setText(R.string.ota);
            ok = findViewById(R.id.ok);
            ok.setText(R.string.colse);
            ok.setOnClickListener(this);
            Log.d("SDX","===================OTA_UPDATE_TYPE=================");
            otaUpdateTask = new OtaUpdateTask();
            // Verification blocks, so it runs off the main thread; progress and failure come back
            // as handler messages 105 and 101.
            mThread = new Thread(otaUpdateTask);
            mThread.start();
        }else if(this.mType == SWITCH_CHANNEL_USB_TYPE){
            setContentView(R.layout.switch_channel_usb_dialog);
            hint = findViewById(R.id.hint);
            ok = findViewById(R.id.ok);
            back = findViewById(R.id.back);
           
            ok.setOnClickListener(this);
            back.setOnClickListener(this);
        }else if(this.mType == SWITCH_CHANNEL_HDMI_TYPE){
            setContentView(R.layout.switch_channel_hdmi_dialog);
            hint = findViewById(R.id.hint);
            ok = findViewById(R.id.ok);
            back = findViewById(R.id.back);
           
            ok.setOnClickListener(this);
            back.setOnClickListener(this);
        }
        
        getWindow().setGravity(Gravity.CENTER);
        // A system-alert window type lets the prompt appear above other apps even when it was
        // started from a non-activity context.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);  
        WindowManager windowManager = getWindow().getWindowManager();
        Point outSize = new Point();
        Display display = windowManager.getDefaultDisplay();
        display.getRealSize(outSize);
        int screenWidth = outSize.x;
        int screenHeight = outSize.y;
        
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Division happens before multiplication: a 1920x1080 screen gives a width of 384*3 = 1152
        // and a height of 540+100 = 640.
        params.width = (screenWidth/5)*3;
        params.height= (screenHeight/2)+100;

        Log.d("SDX","params.width:"+params.width + "    params.height:" + params.height);
        getWindow().setAttributes(params);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void show() {
        // Marks this prompt type as on screen in the app-wide flags, so other code can tell it is
        // showing; dismiss clears the same flag.
        switch (mType) {
            case SCAN_TYPE:
                ShowTopToolsAPP.setSCANHintDialogShow(true); 
                break;
            case CONNECT_TYPE:
                ShowTopToolsAPP.setADDHintDialogShow(true); 
                break;
            case DISCONNECT_TYPE:
                ShowTopToolsAPP.setRemoveHintDialogShow(true); 
                break;
            case ENTER_TYPE:
                break;
            case NO_SIGNAL_TYPE:
                Log.d("SDX","======NO_SIGNAL_TYPE show====");
                ShowTopToolsAPP.setNO_SIGNALHintDialogShow(true); 
                break;
            case OTA_UPDATE_TYPE:
                ShowTopToolsAPP.setUPDATEHintDialogShow(true); 
                break;
            default:
                break;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // Dropping the task and interrupting the thread let otaUpdate see the interrupt after
        // verification and return before installing.
        otaUpdateTask = null;
        if(mThread != null)
            mThread.interrupt();
        // Pending timers die with the dialog, so a closed connect hint opens no ENTER dialog.
        handler.removeCallbacksAndMessages(null);
        // The null check covers dialogs dismissed before onCreate registered the callback.
        if (mTvInputManager != null) mTvInputManager.unregisterCallback(mTvInputChangeCallback);

        switch (mType) {
            case SCAN_TYPE:
                ShowTopToolsAPP.setSCANHintDialogShow(false); 
                break;
            case CONNECT_TYPE:
                ShowTopToolsAPP.setADDHintDialogShow(false); 
                break;
            case DISCONNECT_TYPE:
                ShowTopToolsAPP.setRemoveHintDialogShow(false); 
                break;
            case ENTER_TYPE:
                break;
            case NO_SIGNAL_TYPE:
                Log.d("SDX","======NO_SIGNAL_TYPE dismiss====");
                ShowTopToolsAPP.setNO_SIGNALHintDialogShow(false); 
                break;
            case OTA_UPDATE_TYPE:
                ShowTopToolsAPP.setUPDATEHintDialogShow(false); 
                break;
            default:
                break;
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        Log.e("SDX","======onClick==11===");
        switch (v.getId()) {
            case R.id.back:
                // These removals are also covered by removeCallbacksAndMessages in dismiss, which
                // clears every pending message.
                handler.removeMessages(100);
                handler.removeMessages(101);
                handler.removeMessages(102);
                handler.removeMessages(103);
                handler.removeMessages(104);
                handler.removeMessages(105);
                dismiss();
                break;
            case R.id.ok:
                if(mType == ENTER_TYPE){
                    Log.e("SDX","======onClick==11====ENTER_TYPE UsbAcivity");
                    Intent intent = new Intent(getContext(), UsbAcivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Passes the USB root to the browser; for an ENTER dialog opened by message
                    // 100 this value is null.
                    intent.putExtra("PATH", mPath);
                    getContext().startActivity(intent);
                    handler.removeMessages(100);
                    handler.removeMessages(101);
                    handler.removeMessages(102);
                    
                }else if(mType == NO_SIGNAL_TYPE){
                    Log.e("SDX","======onClick======NO_SIGNAL_TYPE OK");
                    TvSourceDialog tvSourceDialog = new TvSourceDialog(mContext, R.style.DialogRight);
                    tvSourceDialog.show();
                }else if(mType == OTA_UPDATE_TYPE){
                    Log.e("SDX","======onClick======OTA OK");
                    if(mThread !=null)
                        mThread.interrupt();
                }else if(mType == SWITCH_CHANNEL_USB_TYPE){
                    Intent intent = new Intent("com.dorsazo.showtoptools.SHOW_USB");
                    intent.setComponent(new ComponentName("com.dorsazo.showtoptools",
                            "com.dorsazo.showtoptools.ShowTopReceiver"));
                    // Raw intent flag value added to the explicit broadcast to ShowTopReceiver.
                    intent.addFlags(16777216);
                    mContext.sendBroadcast(intent);
                    
                    if (mHandler != null) {
                        // Tells the caller's handler that the switch was requested; clearing the
                        // reference keeps a second press from sending 2000 again.
                        mHandler.sendEmptyMessage(2000);
                        mHandler = null;
                    }
                }else if(mType == SWITCH_CHANNEL_HDMI_TYPE){
                   
                    Intent intent = new Intent("com.dorsazo.showtoptools.HDMI_IN");
                    intent.setComponent(new ComponentName("com.dorsazo.showtoptools",
                            "com.dorsazo.showtoptools.ShowTopReceiver"));
                    intent.addFlags(16777216);
                    mContext.sendBroadcast(intent);
                    
                    if (mHandler != null) {
                        Log.d("SDX","--------this.mActivity.finish()-------");
                        mHandler.sendEmptyMessage(2000);
                        mHandler = null;
                    }
                }
                // Every OK branch closes the dialog afterwards, including the OTA branch, whose
                // dismiss interrupts the worker thread again.
                dismiss();
                break;
            case R.id.loop_playback:
                handler.removeMessages(100);
                handler.removeMessages(101);
                handler.removeMessages(102);
                handler.removeMessages(103);
                handler.removeMessages(104);
                handler.removeMessages(105);
                // The dialog closes before the player starts; a failed start is only logged.
                dismiss();
                try {
                    Intent intent = new Intent(mContext, PlayAcivity.class);
                    intent.putExtra("PATH", mPath);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Log.e("SDX", "videoPlay:"+e.getMessage());
                } 
                break;
            default:
                break;
        }
        
        
    }

    /**
     * Bound to the main looper, so messages posted by the OTA worker thread update the views on
     * the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100: 
                    dismiss();
                    // dismiss has already cleared this dialog's messages; the new prompt has its
                    // own handler, so its 15 s timer is not affected.
                    HintDialog enterDialog = new HintDialog(mContext, R.style.Center_DialogRight);
                    enterDialog.initView(ENTER_TYPE,null);
                    enterDialog.show();
                    break;
                case 101:
                    dismiss();
                    break;
                case 102: 
                    String external =null;
                    dismiss();
                    // Keeps the last path before the internal-storage entry. For example,
                    // [/storage/ABCD, /storage/emulated/0, /storage/EF01] gives /storage/ABCD; a
                    // list that starts with internal storage, or an empty one, leaves external
                    // null and no hint is shown.
                    mPathList = FileUtils.getExternalPath(mContext, "USB");
                    for (int i = 0; i < mPathList.size(); i++) {
                        // stop at the internal storage
                        if("/storage/emulated/0".equals(mPathList.get(i).toString()))
                            break;
                        external = mPathList.get(i).toString();
                    }
                    if(external != null){
                        HintDialog connectDialog = new HintDialog(mContext, R.style.Center_DialogRight);
                        connectDialog.initView(CONNECT_TYPE,external);
                        connectDialog.show();
                    }
                    break;
                case 103:
                    String str = mContext.getResources().getString(R.string.ota)+"\n"+
                                    mContext.getResources().getString(R.string.copy);
                    hint.setText(str);
                    break;
                case 104:
                
                    // Unlike OtaUpdateTask, this runs the blocking verification on the main
                    // thread.
                    otaUpdate(otaPath);
                    
                    break;
                case 105:
                    String str2 = mContext.getResources().getString(R.string.ota)+"\n"+
                            mContext.getResources().getString(R.string.verification)+msg.arg1;
                    hint.setText(str2);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The only work is the OTA flow, run on mThread so that RecoverySystem verification does not
     * block the UI.
     */
    class OtaUpdateTask implements Runnable {
        
        @Override
        public void run() {
            otaUpdate(otaPath);
        }
    }

    /**
     * Steps run in a fixed order: verify the package, then autoGammaFileControls(0), then
     * installPackage. The later steps run only if verification returns without throwing and the
     * dialog was not closed meanwhile. Any exception in any step posts 101, which closes the
     * dialog.
     */
    private void otaUpdate(String file){
        File fileOTA = new File(file);
        try {
            RecoverySystem.verifyPackage(fileOTA, new RecoverySystem.ProgressListener(){
                @Override  
                public void onProgress(int progress) {
                    // Called on the verifying thread; progress is handed to the main-looper
                    // handler rather than written into hint directly.
                    handler.sendMessage(handler.obtainMessage(105, progress, 0));
                    Log.d("SDX", "签名校验进度:" + progress);
                }
            }, null);
            // Closing the dialog interrupts the worker; verification does not stop for it, so the
            // update is dropped here.
            if (Thread.interrupted()) return;
            Log.d("SDX", "======autoGammaFileControls > 0====");
            TvControlManager.getInstance().autoGammaFileControls(0);
            // On success RecoverySystem reboots the device into recovery to apply the package, so
            // no message is posted on that path.
            RecoverySystem.installPackage(mContext.getApplicationContext(), fileOTA);
        } catch (Exception e) {
            // Any failure, such as a missing file or a bad signature, closes the dialog through
            // message 101.
            handler.sendEmptyMessage(101);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.e("SDX","======onKey==22====");
        // Acts only on a DPAD_CENTER key-down; key-up and all other keys fall through untouched.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                switch (v.getId()) {
                    case R.id.back:
                        handler.removeMessages(100);
                        handler.removeMessages(101);
                        handler.removeMessages(102);
                        handler.removeMessages(103);
                        handler.removeMessages(104);
                        handler.removeMessages(105);
                        dismiss();
                        break;
                    case R.id.loop_playback:
                        handler.removeMessages(100);
                        handler.removeMessages(101);
                        handler.removeMessages(102);
                        handler.removeMessages(103);
                        handler.removeMessages(104);
                        handler.removeMessages(105);
                        dismiss();
                        try {
                            Intent intent = new Intent(mContext, PlayAcivity.class);
                            intent.putExtra("PATH", mPath);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            Log.e("SDX", "videoPlay:"+e.getMessage());
                        } 
                        break;
                    case R.id.ok:
                        if(mType == ENTER_TYPE){
                            Log.e("SDX","======onClick=22=====ENTER_TYPE UsbAcivity");
                            Intent intent = new Intent(getContext(), UsbAcivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Unlike onClick, this launch adds no PATH extra.
                            getContext().startActivity(intent);
                            handler.removeMessages(100);
                            handler.removeMessages(101);
                            handler.removeMessages(102);
                        }else if(mType == NO_SIGNAL_TYPE){
                            TvSourceDialog tvSourceDialog = new TvSourceDialog(mContext, R.style.DialogRight);
                            tvSourceDialog.show();
                        }else if(mType == OTA_UPDATE_TYPE){
                            Log.e("SDX","======onClick======OTA OK");
                            if(mThread !=null)
                                mThread.interrupt();
                        }else if(mType == SWITCH_CHANNEL_USB_TYPE){
                            Log.e("SDX","======onClick======NO_SIGNAL_TYPE OK");
                        }else if(mType == SWITCH_CHANNEL_HDMI_TYPE){
                            Log.e("SDX","======onClick======NO_SIGNAL_TYPE OK");
                        }
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
        // Always returns false, so the key event is never consumed and normal handling still
        // follows.
        return false;
    }

/**
 * Registered in onCreate and unregistered in dismiss; an added input is ignored and a removed
 * input is only logged.
 */
private final class TvInputChangeCallback extends TvInputManager.TvInputCallback {
        public void onInputAdded(String inputId) {
        }

        public void onInputRemoved(String inputId) {
            Log.e("SDX", "onInputRemoved");
        }
    };


    /**
     * inputSrc is only logged; the source activity opens the same way for any value.
     */
    public void startSource(int inputSrc){
		Log.e("SDX","=====startSource====="+inputSrc);
        Intent intent = new Intent(getContext(), TvSourceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Opens a launcher activity by explicit package and class name; if it is not installed,
     * ActivityNotFoundException is caught and logged, and nothing else happens.
     */
    public void startShowTopTV(){
        Intent intent = new Intent();
        intent.setClassName("com.dorsazo.launch", "com.dorsazo.launch.app.LaunchActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("SDX", "No activity found .");
        }
    }
}
