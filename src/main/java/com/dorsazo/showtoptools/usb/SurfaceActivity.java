/*
 * Plays the video named by the "PATH" extra with a plain MediaPlayer that draws into a full-screen
 * SurfaceView built in code. The player is set to loop and starts itself once asynchronous
 * preparation finishes. The display, data source and prepare call are applied 200 ms after setup.
 * The player is released when the activity is destroyed.
 */
package com.dorsazo.showtoptools.usb;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ashy.earl.player.widget.DorsazoMediaPlayer;

public class SurfaceActivity  extends Activity implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private String mpath = null;
    private FrameLayout frameLayout;

    private DorsazoVideoView mDorsazoVideoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mpath = getIntent().getStringExtra("PATH");
        Log.e("SDX","============" + mpath);

        frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
        initData();
    }

    private void initData() {
        Log.d("SDX","=======================================================A===================================================================");
        surfaceView = new SurfaceView(this);
        frameLayout.addView(surfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Translucent format for the surface the video is drawn into.
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        mediaPlayer = new MediaPlayer();
        // Playback goes on the music stream, so media volume controls it.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Looping is set before any data source. The completion listener only logs.
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                        mediaPlayer.start();
                        Log.d("SDX", "=========mediaPlayer1.onPrepared=============");
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d("SDX", "=========mediaPlayer1.setOnCompletionListene=============");
            }
        });

        // The Handler belongs to the main thread, so the setup below runs there after 200 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    mediaPlayer.setDisplay(surfaceView.getHolder());
                    //准备要播放的视频
                    mediaPlayer.setDataSource(mpath);
                    //异步的方法prepare 因为当mediaPlayer播放很大的视频 会加载很久，这里prepare就是等待它加载结束的
                    mediaPlayer.prepareAsync();
                }catch (Exception e) {
                    // Any exception from setting the display, the source or the prepare call
                    // releases the player, so nothing plays.
                    mediaPlayer.release();
                    if (mediaPlayer != null) {
                        e.printStackTrace();
                    }
                }
            }
        },200);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player whether or not it was ever prepared.
        mediaPlayer.release();
    }

    public void surfaceCreated(SurfaceHolder holder) {

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Setup that uses DorsazoVideoView instead. The view has only just been added, so its surface
     * is not yet valid and startPlay only records the path. Preparation waits for surfaceCreated,
     * by which time the listener below has been set and can call start.
     */
    private void initData2() {
        Log.d("SDX","=======================================================A===================================================================");
        mDorsazoVideoView = new DorsazoVideoView(this);
        frameLayout.addView(mDorsazoVideoView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDorsazoVideoView.startPlay(mpath,false);
        mDorsazoVideoView.setOnPlayListener(new DorsazoMediaPlayer.SimplePlayListener(){
            @Override
            public void onPrepared(DorsazoMediaPlayer player) {
                Log.d("SDX", "=============mDorsazoVideoView1 onPrepared=============");
                mDorsazoVideoView.start();
            }
        });
    }
}
