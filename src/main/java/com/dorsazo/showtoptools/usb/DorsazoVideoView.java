/*
 * Plays a video through a DorsazoMediaPlayer drawn on this view's own surface. startPlay and the
 * surface callback both lead into startPlayInner, and whichever of them comes second builds and
 * prepares the player. When the surface goes away, the current position is saved and the player is
 * released; the next prepare seeks back to that position. Video sizes reported by the player are
 * fed into onMeasure, which shrinks the view to the video's aspect ratio unless fullscreen is set.
 * The horizontal hint can force those sizes into a landscape or portrait shape first.
 */
package com.dorsazo.showtoptools.usb;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ashy.earl.player.widget.DorsazoMediaPlayer;

import com.dorsazo.showtoptools.ShowTopToolsAPP;

/**
 * SurfaceView that owns at most one DorsazoMediaPlayer. Playback begins only once both a valid
 * surface and a path are known. The player is rebuilt each time the surface is created and
 * released when it is destroyed.
 */
public class DorsazoVideoView extends SurfaceView {
    private String mVideoPath;
    private boolean mForStream;
    private DorsazoMediaPlayer mPlayer;
    private DorsazoMediaPlayer.OnPlayListener mOnPlayListener;
    private boolean mFullscreen = false;
    /**
     * Boxed so that null means "no hint", and the reported size is kept as it is. True forces the
     * width to be the larger side, and false forces it to be the smaller side.
     */
    private Boolean mHorizontalHint;
    /**
     * Zero in either field turns off the aspect fit in onMeasure.
     */
    private int mVideoWidth, mVideoHeight;
    private boolean mOnlyPlayVideo;
    private boolean mSurfaceOk;
    /**
     * Zero means the next prepare does no seek.
     */
    private long mLastPlayAt; // 保存上一次播放的位置
    /**
     * startPlay sets this and nothing in this class clears it. While it is set, onPrepared uses a
     * saved position once and then drops it.
     */
    private boolean mStarted; // 是否已经开始播放
    /**
     * Once set, onPrepared stops before start(), and the caller must call start() itself.
     */
    private boolean mOnlyPrepare; // 是否只准备
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e("", "zzz- surfaceCreated");
            // The surface can be reported before it is usable. startPlayInner goes ahead only when
            // this flag is true.
            mSurfaceOk = holder.getSurface().isValid();
            // Posted rather than called directly, so the start runs after this callback has
            // returned.
            post(() -> startPlayInner());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e("", "zzz- surfaceDestroyed");
            mSurfaceOk = false;
            if (mPlayer != null) {
                // Read before stopAndRelease sets mPlayer to null. onPrepared seeks to this value
                // when the next surface brings up a new player.
                mLastPlayAt = mPlayer.getPlayPos();
            }
            stopAndRelease();
        }
    };
    private DorsazoMediaPlayer.OnVideoSizeChangeListener mVideoSizeChangeListener = new DorsazoMediaPlayer.OnVideoSizeChangeListener() {
        @Override
        public void onVideoSizeChanged(DorsazoMediaPlayer player, int width, int height) {
            // Example: a reported 1080x1920 is stored as 1920x1080 when the hint is true, stays
            // 1080x1920 when it is false, and is stored as given when there is no hint.
            if (mHorizontalHint == null) {
                mVideoWidth = width;
                mVideoHeight = height;
            } else {
                int max = Math.max(width, height);
                int min = Math.min(width, height);
                if (mHorizontalHint) {
                    mVideoWidth = max;
                    mVideoHeight = min;
                } else {
                    mVideoWidth = min;
                    mVideoHeight = max;
                }
            }
            // New dimensions only take effect through onMeasure, so a layout pass is requested
            // here.
            requestLayout();
        }
    };
    private DorsazoMediaPlayer.OnPlayListener mPlayListener = new DorsazoMediaPlayer.OnPlayListener() {
        @Override
        public void onPrepared(DorsazoMediaPlayer player) {
            if (mOnPlayListener != null) {
                mOnPlayListener.onPrepared(player);
            }
            // The seek comes before start, so playback resumes where the destroyed surface left
            // off.
            if (mLastPlayAt > 0) {
                player.seekTo((int) mLastPlayAt);
            }
            // Clearing the position here means a later prepare starts from zero, unless another
            // surface loss saves a new one.
            if (mStarted) {
                mLastPlayAt = 0;
            }
            player.setLooping(true);
            if (!mOnlyPrepare) {
                player.start();
            }
        }

        @Override
        public void onPlayEnd(DorsazoMediaPlayer player) {
            Log.d("View", "onPlayEnd");
            if (mOnPlayListener != null) {
                mOnPlayListener.onPlayEnd(player);
            }
        }

        @Override
        public void onError(DorsazoMediaPlayer player, Exception error) {
            Log.e("View", "onError", error);
            if (mOnPlayListener != null) {
                mOnPlayListener.onError(player, error);
            }
        }
    };

    public DorsazoVideoView(Context context) {
        super(context);
        init();
    }

    public DorsazoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void onlyPrepare() {
        mOnlyPrepare = true;
    }

    private void init() {
        getHolder().addCallback(mCallback);
    }

    /**
     * Read only when startPlayInner asks the factory for a player, so a player that already exists
     * is not affected.
     */
    public void setForStream() {
        mForStream = true;
    }

    public void setOnPlayListener(DorsazoMediaPlayer.OnPlayListener listener) {
        this.mOnPlayListener = listener;
    }

    /**
     * Takes effect at the next reported video size and the next measure pass. After this is called
     * the hint is never null again.
     */
    public void setVideoConfig(boolean fullscreen, boolean horizontalHint) {
        mFullscreen = fullscreen;
        mHorizontalHint = horizontalHint;
    }

    public void startPlay(String videoPath, boolean onlyPlayVideo) {
        mVideoPath = videoPath;
        mOnlyPlayVideo = onlyPlayVideo;
        mStarted = true;
        // If the surface already exists, surfaceCreated will not fire for it, so validity is
        // checked here so that playback can begin at once.
        Surface s = getHolder().getSurface();
        if (s != null && s.isValid()) {
            mSurfaceOk = true;
        }
        startPlayInner();
        Log.e("ddd", "End of startPlay");
    }

    public void start() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.start();
        Log.e("ddd", "start");
    }

    private void startPlayInner() {
        // Reached from both startPlay and surfaceCreated. Only the later of the two finds both the
        // surface and the path ready.
        if (!mSurfaceOk || mVideoPath == null) {
            return;
        }
        // Any earlier player is released first, so at most one player is bound to the surface.
        stopAndRelease();
        mPlayer = DorsazoMediaPlayer.Factory.newCompatiblePlayer(mForStream, mVideoPath);
        mPlayer.setOnVideoSizeChangeListener(mVideoSizeChangeListener);
        mPlayer.setOnPlayListener(mPlayListener);
        mPlayer.setDataSource(mVideoPath);
        if (mPlayer == null) {
            return;
        }
        mPlayer.prepare(mOnlyPlayVideo ? DorsazoMediaPlayer.TRACK_VIDEO : DorsazoMediaPlayer.TRACK_AUDIO_AND_VIDEO, getHolder().getSurface(), ShowTopToolsAPP.getAppContext());
        mPlayer.prepare(mOnlyPlayVideo ? DorsazoMediaPlayer.TRACK_VIDEO : DorsazoMediaPlayer.TRACK_AUDIO_AND_VIDEO, getHolder().getSurface(), getHolder(), getWidth(), getHeight(), ShowTopToolsAPP.getAppContext());
    }

    public void stopAndRelease() {
        if (mPlayer != null) {
            mPlayer.stopAndRelease();
            mPlayer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFullscreen) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Until a size has been reported, the view measures like a plain SurfaceView.
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float videoRatio = ((float) mVideoWidth) / mVideoHeight;
        float viewRatio = ((float) width) / height;
        int viewWidthSpec, viewHeightSpec;
        // 按比例缩放，使视频完整显示在视图内
        if (videoRatio >= viewRatio) {
            // Example: a 1920x1080 video (ratio 1.78) in a 1280x1024 view (ratio 1.25) takes this
            // branch and measures 1280x720. A 1080x1920 video (ratio 0.5625) takes the other
            // branch and measures 576x1024.
            viewHeightSpec = MeasureSpec.makeMeasureSpec((int) (width / videoRatio), MeasureSpec.EXACTLY);
            viewWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else {
            viewHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            viewWidthSpec = MeasureSpec.makeMeasureSpec((int) (height * videoRatio), MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(viewWidthSpec, viewHeightSpec);
    }

    /**
     * Null before the surface and path are both ready, and again after release.
     */
    public DorsazoMediaPlayer getPlayer() {
        return mPlayer;
    }

}
