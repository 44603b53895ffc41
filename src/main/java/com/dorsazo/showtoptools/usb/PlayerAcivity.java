/*
 * Plays one video, taken from the "PATH" extra, in a VideoView and repeats it. If playback fails,
 * the player is stopped and a transparent, non-focusable "not supported" dialog is shown over the
 * activity; the dialog is dismissed when the activity is destroyed. TV_INPUT opens the HDMI hint
 * dialog when the system properties allow it, and that dialog's FINISH message closes the
 * activity. PROG_BLUE is consumed.
 */
package com.dorsazo.showtoptools.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.ShowTopToolsAPP;
import com.dorsazo.showtoptools.SystemProperties;

public class PlayerAcivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {


    private VideoView video = null;
    private String mpath = null;
    private DorsazoVideoView video2 = null;
    private View dialogView = null;
    private AlertDialog dialog = null;
    private static final int FINISH = 2000;

    private static final int BACK_LIGHT = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowTopToolsAPP.setupApp(getApplication());
        setContentView(R.layout.player);
        mpath = getIntent().getStringExtra("PATH");
        Log.e("SDX","============" + mpath);

        video = findViewById(R.id.video);

        MediaController mediaController = new MediaController(this);
        // The controller is attached but stays hidden.
        mediaController.setVisibility(View.GONE);
        video.setMediaController(mediaController);
        video.setVideoPath(mpath);
        video.setOnCompletionListener(this);//播放退出监听
        video.setOnPreparedListener(this);
        video.setOnErrorListener(this);
        // start() is requested before the video is prepared, and onPrepared starts it again and
        // turns on looping.
        video.start();
    }


    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case FINISH:
                    finish();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_TV_INPUT) {
            Log.d("SDX", "==========PlayerAcivity===========");
            boolean hdmiControl = SystemProperties.getBoolean("persist.sys.hdmi_control", false);
            boolean factoryMode = SystemProperties.getBoolean("persist.sys.factorymode", false);
            // Both properties default to false, so with neither set the key is consumed and no
            // dialog appears.
            if (!hdmiControl || factoryMode) return true;
            HintDialog hintDialog = new HintDialog(PlayerAcivity.this, R.style.Center_DialogRight);
            hintDialog.initView(HintDialog.SWITCH_CHANNEL_HDMI_TYPE, null);
            hintDialog.setHandler(handler);
            hintDialog.show();
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_PROG_BLUE){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        Log.d("SDX", "====A===onCompletion=====");

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("SDX", "====A===onError=====");
        video.stopPlayback();
        showTimeDialog();

        // Returning true keeps VideoView from showing its own error dialog and from calling
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("SDX", "====A===onPrepared=====");
        mp.start();
        // Looping makes the video repeat after each end.
        mp.setLooping(true);
    }

    private void showTimeDialog() {
        dialogView = getLayoutInflater().inflate(R.layout.no_support_dialog,null);
        dialogView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        Window win = dialog.getWindow();
        // A transparent background with zero dim leaves the stopped video's screen visible around
        // the message.
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setDimAmount(0);
        WindowManager.LayoutParams lp = win.getAttributes();
        // The assignment replaces every other window flag. FLAG_NOT_FOCUSABLE keeps key events
        // going to the activity, so TV_INPUT still works while the message is shown.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        win.setAttributes(lp);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The error dialog's window goes with the activity.
        if (dialog != null) dialog.dismiss();
    }

}
