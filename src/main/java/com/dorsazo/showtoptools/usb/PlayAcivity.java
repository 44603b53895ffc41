/*
 * Runs a looping slideshow of videos and pictures from a folder. The folder comes from the "PATH"
 * extra, or else from the USB storage list. A background thread builds the file list and posts
 * START_PLAYER. Each START_PLAYER plays the entry at the static index and moves the index on,
 * wrapping at the end of the list. Videos move on when they complete or fail, and pictures move on
 * through a START_PLAYER delayed by ten seconds, so the handler's message queue drives the whole
 * cycle.
 */
package com.dorsazo.showtoptools.usb;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.dorsazo.showtoptools.FileEntity;
import com.dorsazo.showtoptools.FileUtils;
import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.ShowTopToolsAPP;
import com.dorsazo.showtoptools.SystemProperties;
import com.dorsazo.showtoptools.source.ModeSetting;

import java.util.ArrayList;
import java.util.List;

public class PlayAcivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private VideoView video = null;
    private Thread uidataThread;
    private String mpath = null;
    private ImageView imageView = null;
    private static final int FINISH = 2000;

    /**
     * The loader thread replaces this reference outright, and the handler reads it on the main
     * thread.
     */
    private List<FileEntity> mPlayerFileList = new ArrayList<FileEntity>();

    /**
     * Static, so the position carries over between instances of this activity in the same process.
     * The handler wraps it to zero when a new list is shorter.
     */
    private static int mPlayerIndex = 0;
    private static final int START_PLAYER = 0;
    private static final int CHANGE_PLAYER = 1;
    private Context mContext = null;

    public static final int TYPE_VIDEO = 2;  //视频
    public static final int TYPE_PIC = 3;    //图片


    private List mPathList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowTopToolsAPP.setupApp(getApplication());
        setContentView(R.layout.play);
        mContext = PlayAcivity.this;
        mpath = getIntent().getStringExtra("PATH");

        if (mpath == null) {
            // Falls back to a USB storage root when the intent names no folder.
            mpath = getPath();
        }

        // Loading starts before the views are looked up. The START_PLAYER the loader posts cannot
        // run until onCreate returns on the main thread, so video and imageView are set by the
        // time it is handled.
        initData();
        Log.e("SDX", "======PlayAcivity======" + mpath);

        video = findViewById(R.id.video);
        MediaController mediaController = new MediaController(this);
        // Attached but hidden, so no on-screen controls ever appear.
        mediaController.setVisibility(View.GONE);
        video.setMediaController(mediaController);

        video.setOnCompletionListener(this);//播放退出监听
        video.setOnPreparedListener(this);
        video.setOnErrorListener(this);
        imageView = findViewById(R.id.image);
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PLAYER:
                    // An empty or missing list plays nothing. The static index may come from a
                    // longer list of an earlier start, so it is wrapped against this one.
                    if (mPlayerFileList != null && mPlayerFileList.size() > 0) {
                        if (mPlayerIndex >= mPlayerFileList.size()) {
                            mPlayerIndex = 0;
                        }
                        FileEntity fileEntity = mPlayerFileList.get(mPlayerIndex);
                        play(fileEntity.getFileType(), fileEntity.getFilePath());
                    }
                    break;
                case FINISH:
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_TV_INPUT) {
            Log.d("SDX", "==========PlayAcivity===========");
            boolean hdmiControl = SystemProperties.getBoolean("persist.sys.hdmi_control", false);
            boolean factoryMode = SystemProperties.getBoolean("persist.sys.factorymode", false);
            if (!hdmiControl || factoryMode) return true;
            HintDialog hintDialog = new HintDialog(PlayAcivity.this, R.style.Center_DialogRight);
            hintDialog.initView(HintDialog.SWITCH_CHANNEL_HDMI_TYPE, null);
            hintDialog.setHandler(handler);
            hintDialog.show();
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_PROG_BLUE){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void videoPlay(String path) {
        video.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        video.setVideoPath(path);
        video.start();
        // The index moves on as soon as playback is requested, so the next START_PLAYER, from
        // completion or error, picks the following entry. Example: with 3 entries and the index at
        // 2, entry 2 plays and the index resets to 0.
        mPlayerIndex++;
        if (mPlayerIndex >= mPlayerFileList.size()) {
            mPlayerIndex = 0;
        }

    }

    public void picPlay(String path) {
        video.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(path)
                .placeholder(R.color.transparent)
                .error(R.mipmap.image)
                .into(imageView);
        mPlayerIndex++;
        if (mPlayerIndex >= mPlayerFileList.size()) {
            mPlayerIndex = 0;
        }
        // Each picture stays on screen for 10000 ms before the next entry is played.
        handler.sendEmptyMessageDelayed(START_PLAYER, 10000);
    }

    /**
     * Any other type plays nothing and posts nothing, so the cycle stops at such an entry.
     */
    public void play(int type, String path) {
        if (TYPE_VIDEO == type) {

            videoPlay(path);
        } else if (TYPE_PIC == type) {

            picPlay(path);
        }
    }

    private void initData() {
        uidataThread = new UIDataThread();
        uidataThread.start();
    }

    class UIDataThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Runs off the main thread. The cleared list is then replaced by the one FileUtils
            // returns, and START_PLAYER is sent only when that list is non-null.
            mPlayerFileList.clear();
            Log.d("SDX", "   UIDataThread mpath  : " + mpath);
            mPlayerFileList = FileUtils.initPlayerList(mContext, mpath, mpath);
            if (mPlayerFileList != null) {
                Log.d("SDX", "   mPlayerFileList.size(): " + mPlayerFileList.size());
                handler.sendEmptyMessage(START_PLAYER);

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending START_PLAYER messages, including a delayed picture advance, so no entry
        // plays after destruction.
        handler.removeCallbacksAndMessages(null);
        if (uidataThread != null) {
            uidataThread = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        handler.sendEmptyMessage(START_PLAYER);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Runs each time a video becomes ready to play.
        ModeSetting.getInstance().SetBacklight(100);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        video.stopPlayback();
        handler.sendEmptyMessage(START_PLAYER);
        // Returning true tells VideoView the error is handled, so onCompletion is not called as
        // well. The next entry is queued here instead.
        return true;
    }

    /**
     * Returns the last entry listed before "/storage/emulated/0". Example: [A, B,
     * /storage/emulated/0, C] gives B. A list that starts with that path, or an empty list, gives
     * null.
     */
    private String getPath() {
        String path = null;
        mPathList = FileUtils.getExternalPath(mContext, "USB");
        for (int i = 0; i < mPathList.size(); i++) {
            if ("/storage/emulated/0".equals(mPathList.get(i).toString())) {
                break;
            }
            path = mPathList.get(i).toString();
        }
        return path;
    }
}
