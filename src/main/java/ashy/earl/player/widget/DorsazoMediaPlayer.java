/*
 * Defines a small playback contract (data source, prepare with a surface, start and pause, seek,
 * looping, listeners) with two implementations: one built from ExoPlayer renderers and one over
 * android.media.MediaPlayer. Callers set the listeners and data source, call prepare, and learn
 * readiness, end and errors through OnPlayListener and frame sizes through
 * OnVideoSizeChangeListener. Each implementation keeps the path, loop flag and listeners in fields
 * that its engine callbacks read. Each one loops by itself, by seeking back or re-preparing,
 * rather than through the engine. Paths starting with START_ASSETS are read from a package's
 * assets; other paths are opened as local files. Factory picks an implementation per path, and can
 * load optional player classes by reflection.
 */
package ashy.earl.player.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaPlayer;
import android.media.MediaRouter;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.DecoderInfo;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.MediaCodecUtil2;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.FileDataSource;
import com.dorsazo.showtoptools.ShowTopToolsAPP;
import com.dorsazo.showtoptools.usb.MyAssetDataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Methods act on one engine instance per object, so the expected order is listeners, then
 * setDataSource, then prepare, then start; the implementations read the stored path during prepare
 * or earlier.
 */
public interface DorsazoMediaPlayer {
    public final static String TAG = "DorsazoMediaPlayer";
    public final static String START_ASSETS = "assets://";

    /**
     * The track constants are bit flags, so a caller combines them with OR and the ExoPlayer
     * branch tests each bit on its own.
     */
    public final static int TRACK_VIDEO = 0x0001;
    public final static int TRACK_AUDIO = 0x0002;
    /**
     * Equals 3, both bits set.
     */
    public final static int TRACK_AUDIO_AND_VIDEO = TRACK_VIDEO | TRACK_AUDIO;

    public void setDataSource(String localFilePath);

    public void setLooping(boolean loop);

    public void pause();

    public void start();

    public void stopAndRelease();

    /**
     * trackFlag selects the renderers only in ExoMediaPlayer; FrameworkMediaPlayer ignores it and
     * plays whatever the file holds.
     */
    public void prepare(int trackFlag, Surface surface, Context context);

    public void prepare(int trackFlag, Surface surface, SurfaceHolder surfaceHolder, int displayRotation, int videoSourceIndex, Context context);

    public void prepare(int trackFlag, Surface surface, SurfaceTexture surfaceTexture, int displayRotation, int videoSourceIndex, Context context);

    public void setOnPlayListener(OnPlayListener listener);

    public void setOnVideoSizeChangeListener(OnVideoSizeChangeListener listener);

    public long getDuration();

    public long getPlayPos();

    /**
     * Position is in milliseconds as an int, so the largest target is about 24.8 days.
     */
    public void seekTo(int ms);

    /**
     * Builds a fresh extractor source and renderers on every prepare, but keeps one ExoPlayer for
     * the object's whole life; mExoPlayerListener maps its state changes onto OnPlayListener.
     */
    static class ExoMediaPlayer implements DorsazoMediaPlayer {
        private static final int BUFFER_SIZE = 10 * 1024 * 1024;
        private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
        private static final int BUFFER_SEGMENT_COUNT = 256;
        private MediaCodecAudioTrackRenderer mAudioTrack;
        /**
         * Both lookups delegate to MediaCodecUtil2 instead of MediaCodecUtil, so decoder choice
         * follows that class's rules for regular and passthrough decoders.
         */
        private static final MediaCodecSelector BUG_PASS_SELECTOR = new MediaCodecSelector() {
            @Override
            public DecoderInfo getDecoderInfo(String mimeType, boolean requiresSecureDecoder) throws MediaCodecUtil.DecoderQueryException {
                return MediaCodecUtil2.getDecoderInfo(mimeType, requiresSecureDecoder);
            }

            @Override
            public DecoderInfo getPassthroughDecoderInfo() throws MediaCodecUtil.DecoderQueryException {
                return MediaCodecUtil2.getPassthroughDecoderInfo();
            }
        };

        private String mLocalFilePath;
        private boolean mLoop;
        private OnPlayListener mPlayListener;
        private OnVideoSizeChangeListener mVideoSizeChangeListener;

        private ExoPlayer mExoPlayer;
        /**
         * Lets onPrepared be reported once per prepare while looping, even though every seek back
         * to 0 passes through STATE_READY again.
         */
        private boolean mFirstPrepareFired;
        private ExoPlayer.Listener mExoPlayerListener = new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d("ddd", "onPlayerStateChanged, playWhenReady:" + playWhenReady + ", playbackState:" + playbackState + ", mFirstPrepareFired:" + mFirstPrepareFired);
                switch (playbackState) {
                    case ExoPlayer.STATE_BUFFERING:
                        break;
                    case ExoPlayer.STATE_IDLE:
                        break;
                    case ExoPlayer.STATE_READY:
                        // Looping: the first READY fires onPrepared and sets the flag, and later
                        // READY states after the ENDED seek fire nothing. Not looping: each READY,
                        // including one after a buffering pause or a seek, fires onPrepared again.
                        if (!mFirstPrepareFired || !mLoop) {
                            mFirstPrepareFired = true;
                            if (mPlayListener != null) mPlayListener.onPrepared(ExoMediaPlayer.this);
                        }
                        break;
                    case ExoPlayer.STATE_ENDED:
                        if (mLoop) {
                            // playWhenReady is left as it was, so after the seek the player
                            // buffers and resumes from the start without another start call.
                            mExoPlayer.seekTo(0L);
                        } else {
                            if (mPlayListener != null) mPlayListener.onPlayEnd(ExoMediaPlayer.this);
                        }
                        break;
                }
            }

            @Override
            public void onPlayWhenReadyCommitted() {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Playback errors go to the listener as the ExoPlaybackException itself; with no
                // listener they are only seen by ExoPlayer.
                if (mPlayListener != null) mPlayListener.onError(ExoMediaPlayer.this, error);
            }
        };
        private MediaCodecVideoTrackRenderer.EventListener mVideoEventListener = new MediaCodecVideoTrackRenderer.EventListener() {
            @Override
            public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {

            }

            @Override
            public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {

            }

            @Override
            public void onCryptoError(MediaCodec.CryptoException e) {

            }

            @Override
            public void onDroppedFrames(int count, long elapsed) {
                Log.v("ddd", "onDroppedFrames, count: " + count + ", elapsed:" + elapsed);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Only width and height are forwarded; the unapplied rotation and pixel aspect
                // ratio are dropped, so listeners see the raw decoded size.
                if (mVideoSizeChangeListener != null) {
                    mVideoSizeChangeListener.onVideoSizeChanged(ExoMediaPlayer.this, width, height);
                }
            }

            @Override
            public void onDrawnToSurface(Surface surface) {

            }
        };

        public ExoMediaPlayer() {
            // The player is built for two renderers: prepare passes video and audio together, or one.
            mExoPlayer = ExoPlayer.Factory.newInstance(2);
            mExoPlayer.addListener(mExoPlayerListener);
        }

        @Override
        public void setDataSource(String localFilePath) {
            Log.v("ExoMediaPlayer", "setDataSource:" + localFilePath);
            mLocalFilePath = localFilePath;
        }

        @Override
        public void setLooping(boolean loop) {
            mLoop = loop;
        }

        @Override
        public void pause() {
            mExoPlayer.setPlayWhenReady(false);
        }

        @Override
        public void start() {
            Log.e("ddd", "start");
            mExoPlayer.setPlayWhenReady(true);
        }

        @Override
        public void stopAndRelease() {
            // Release frees the player's resources, and nothing recreates mExoPlayer, so calls
            // made on this object afterwards act on a released player.
            mExoPlayer.stop();
            mExoPlayer.release();
        }

        @Override
        public void prepare(int trackFlag, Surface surface, Context context) {
            // Cleared first so that the READY state of this new prepare reports onPrepared even
            // when looping was active before.
            mFirstPrepareFired = false;
            // Audio-only is chosen only when TRACK_AUDIO is set without TRACK_VIDEO. Every other
            // value, including 0 and TRACK_AUDIO_AND_VIDEO, takes the video branch, where the audio
            // renderer joins the video renderer when TRACK_AUDIO is set.
            boolean drawVideo = (trackFlag & TRACK_VIDEO) != 0;
            boolean needAudio = (trackFlag & TRACK_AUDIO) != 0;

            Uri uri;
            DataSource dataSource;
            if (mLocalFilePath.startsWith(START_ASSETS)) {
                uri = Uri.parse(mLocalFilePath);
                dataSource = new MyAssetDataSource(ShowTopToolsAPP.getAppContext());
            } else {
                uri = Uri.fromFile(new File(mLocalFilePath));
                dataSource = new FileDataSource();
            }
            // Memory is handed out in 64 KiB segments, matching BUFFER_SEGMENT_SIZE.
            Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
            // Requested buffer size is 256 segments of 65,536 bytes, 16,777,216 bytes in total,
            // shared by every renderer reading this source.
            ExtractorSampleSource extractorSampleSource = new ExtractorSampleSource(uri, dataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
            if (needAudio && !drawVideo) {
                mAudioTrack = new MediaCodecAudioTrackRenderer(extractorSampleSource, MediaCodecSelector.DEFAULT);
                mExoPlayer.prepare(mAudioTrack);
            } else {
                // new Handler() binds to the calling thread's Looper, so prepare must run on a
                // thread that has one; video events such as size changes are delivered there.
                MediaCodecVideoTrackRenderer videoTrackRenderer = new MediaCodecVideoTrackRenderer(
                        ShowTopToolsAPP.getAppContext(),
                        extractorSampleSource,
                        MediaCodecSelector.DEFAULT,
                        MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                        0,
                        new Handler(),
                        mVideoEventListener,
                        0) {

                    // getField returns null when the field is absent, so these may be null on a
                    // library build without such fields.
                    private Field outputIndex = getField(MediaCodecTrackRenderer.class, "outputIndex");
                    private Field inputIndex = getField(MediaCodecTrackRenderer.class, "inputIndex");
                };
                // The surface reaches the renderer through a player message queued before prepare,
                // so the renderer has it when playback starts.
                mExoPlayer.sendMessage(videoTrackRenderer, 1, surface);
                if (needAudio) {
                    // Audio and video renderers read from the same ExtractorSampleSource, which
                    // serves each its own track from one extraction.
                    mAudioTrack = new MediaCodecAudioTrackRenderer(extractorSampleSource, MediaCodecSelector.DEFAULT);
                    mExoPlayer.prepare(videoTrackRenderer, mAudioTrack);
                } else {
                    mExoPlayer.prepare(videoTrackRenderer);
                }
            }
        }

        /**
         * Any failure, such as a missing field or a refused setAccessible, is printed and turned
         * into a null return instead of an exception.
         */
        private static Field getField(Class clazz, String fieldName) {
            try {
                Field f = clazz.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void prepare(int trackFlag, Surface surface, SurfaceTexture surfaceTexture, int displayRotation, int videoSourceIndex, Context context) {

        }

        @Override
        public void prepare(int trackFlag, Surface surface, SurfaceHolder surfaceHolder, int displayRotation, int videoSourceIndex, Context context) {

        }

        @Override
        public void setOnPlayListener(OnPlayListener listener) {
            mPlayListener = listener;
        }

        @Override
        public void setOnVideoSizeChangeListener(OnVideoSizeChangeListener listener) {
            mVideoSizeChangeListener = listener;
        }

        /**
         * Reads the 4 bytes after the first box's 8-byte header, where an MP4 file keeps its major
         * brand, and reports whether they equal dash.
         */
        private boolean isFragmentMp4(String file) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "r");
                String majorBrand;
                byte[] displayStr = new byte[4];
                //skip box size and box type
                raf.skipBytes(8);
                raf.read(displayStr);
                majorBrand = new String(displayStr);
                Log.e("", "ftyp-Major brand:" + majorBrand);

                return "dash".equals(majorBrand);

            } catch (IOException e) {

            } finally {
                try {
                    if (raf != null) raf.close();
                } catch (IOException e) {
                }
            }
            // Reached when opening or reading throws, so an unreadable file counts as not
            // fragmented.
            return false;
        }

        @Override
        public void seekTo(int ms) {
            // The int milliseconds widen to long for ExoPlayer.
            if (mExoPlayer!=null) mExoPlayer.seekTo(ms);
        }

        @Override
        public long getDuration() {
            // Values come straight from ExoPlayer, so an unknown duration is that library's
            // unknown-time constant rather than 0.
            return mExoPlayer == null ? 0 : mExoPlayer.getDuration();
        }

        @Override
        public long getPlayPos() {
            return mExoPlayer == null ? 0 : mExoPlayer.getCurrentPosition();
        }
    }

    /**
     * Wraps a single MediaPlayer created in the constructor; looping is done by resetting and
     * re-preparing on completion, which is why the path and surface are kept in fields.
     */
    static class FrameworkMediaPlayer implements DorsazoMediaPlayer {
        private String mLocalPath;
        private boolean mLooping;
        private OnPlayListener mPlayListener;
        private OnVideoSizeChangeListener mVideoSizeChangeListener;

        /**
         * Set by stopAndRelease so that callbacks still queued for the released MediaPlayer return
         * early instead of touching it or the listener.
         */
        private boolean mReleased;

        private MediaPlayer mMediaPlayer;
        /**
         * Kept so the completion handler can reattach the same surface after reset, which clears
         * it.
         */
        private Surface mSurface;

        private MediaPlayer.OnPreparedListener mFrameworkPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mReleased) return;
                Log.e("", "zzz- onPrepared");
                // With looping on, readiness starts playback at once and onPrepared is not
                // reported, both for the first prepare and for every restart, so a looping caller
                // never needs to call start.
                if (mLooping) {
                    mp.start();
                } else {
                    if (mPlayListener != null) mPlayListener.onPrepared(FrameworkMediaPlayer.this);
                }
            }
        };
        private MediaPlayer.OnCompletionListener mFrameworkCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mReleased) return;
                Log.e("", "zzz- onCompletion");
                if (mLooping) {
                    // Restart order matters: reset returns the player to idle, setDataSource
                    // reloads mLocalPath, setSurface restores output, and prepareAsync leads back
                    // to onPrepared, which starts it.
                    mMediaPlayer.reset();
                    setDataSource(mLocalPath);
                    mMediaPlayer.setSurface(mSurface);
                    mMediaPlayer.prepareAsync();
                } else {
                    if (mPlayListener != null) mPlayListener.onPlayEnd(FrameworkMediaPlayer.this);
                }
            }
        };
        private MediaPlayer.OnErrorListener mFrameworkErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mReleased) return true;
                Log.e("", "zzz- onError");
                if (mPlayListener != null) mPlayListener.onError(FrameworkMediaPlayer.this, new RuntimeException("Error, what:" + what + ", extra:" + extra));
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion and start a loop restart after the error.
                return true;
            }
        };
        private MediaPlayer.OnVideoSizeChangedListener mFrameworkVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                Log.e("", "zzz- onVideoSizeChanged");
                if (mVideoSizeChangeListener != null) mVideoSizeChangeListener.onVideoSizeChanged(FrameworkMediaPlayer.this, width, height);
            }
        };

        public FrameworkMediaPlayer() {
            mMediaPlayer = new MediaPlayer();
            // All four callbacks are registered once here; the loop restart reuses the same
            // MediaPlayer, so they stay attached.
            mMediaPlayer.setOnPreparedListener(mFrameworkPreparedListener);
            mMediaPlayer.setOnCompletionListener(mFrameworkCompletionListener);
            mMediaPlayer.setOnErrorListener(mFrameworkErrorListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mFrameworkVideoSizeChangedListener);

            // Available media routes are only listed to the log; nothing here selects a route.
            MediaRouter mediaRouter = (MediaRouter) ShowTopToolsAPP.getAppContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
            int count = mediaRouter.getRouteCount();
            for (int i = 0; i < count; i++) {
                MediaRouter.RouteInfo info = mediaRouter.getRouteAt(i);
                Log.e("ddd", "router: " + info.getName());
            }
        }

        @Override
        public void setDataSource(String localFilePath) {
            // Stored before any attempt to open it, so a loop restart reuses the path even if this
            // first call failed.
            mLocalPath = localFilePath;
            try {
                if (localFilePath.startsWith(START_ASSETS)) {
                    Log.d(TAG, "setDataSource() assets : " + localFilePath);
                    Uri uri = Uri.parse(localFilePath);
                    String packName = uri.getHost();
                    String filePath = uri.getPath().substring(1);
                    Context ctx = ShowTopToolsAPP.getAppContext().createPackageContext(packName, 0);
                    AssetManager am = ctx.getAssets();
                    AssetFileDescriptor afd = am.openFd(filePath);
                    mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // MediaPlayer keeps its own copy of the descriptor, so this one is closed.
                    afd.close();
                } else {
                    Log.d(TAG, "setDataSource() localFilePath : " + localFilePath);
                    // Non-asset strings go to MediaPlayer unchanged, so it decides whether they
                    // are file paths or URIs.
                    mMediaPlayer.setDataSource(localFilePath);
                }
            } catch (Exception e) {
                // Failures are reported only to a listener that is already set, so
                // setOnPlayListener must come before setDataSource for these errors to be seen.
                if (mPlayListener != null) mPlayListener.onError(this, e);
            }
        }

        @Override
        public void setLooping(boolean loop) {
            Log.d(TAG, "zzz- setLooping");
            // Only the field changes; MediaPlayer's own looping stays off, and the completion
            // handler does the repeating.
            mLooping = loop;
        }

        @Override
        public void pause() {
            Log.d(TAG, "zzz- pause");
            mMediaPlayer.pause();
        }

        @Override
        public void start() {
            Log.d(TAG, "zzz- start");
            mMediaPlayer.start();
        }

        @Override
        public void stopAndRelease() {
            Log.d(TAG, "zzz- stopAndRelease");
            // Flags are set before reset so that callbacks triggered during teardown see mReleased
            // and stop, and clearing mLooping keeps completion from restarting playback.
            mReleased = true;
            mLooping = false;
            mSurface = null;
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }

        @Override
        public void prepare(int trackFlag, Surface surface, Context context) {
            // An invalid surface makes prepare return silently without an error callback, leaving
            // the player unprepared; trackFlag and context are not used.
            if (!surface.isValid()) {
                return;
            }
            Log.d(TAG, "zzz- prepare");
            mSurface = surface;
            // prepareAsync returns at once; readiness arrives later through
            // mFrameworkPreparedListener.
            mMediaPlayer.setSurface(surface);
            mMediaPlayer.prepareAsync();
        }

        @Override
        public void prepare(int trackFlag, Surface surface, SurfaceTexture surfaceTexture, int displayRotation, int videoSourceIndex, Context context) {

        }

        @Override
        public void prepare(int trackFlag, Surface surface, SurfaceHolder surfaceHolder, int displayRotation, int videoSourceIndex, Context context) {

        }

        @Override
        public void setOnPlayListener(OnPlayListener listener) {
            this.mPlayListener = listener;
        }

        @Override
        public void setOnVideoSizeChangeListener(OnVideoSizeChangeListener listener) {
            this.mVideoSizeChangeListener = listener;
        }

        @Override
        public void seekTo(int ms) {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(ms);
            }
        }

        @Override
        public long getDuration() {
            return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
        }

        @Override
        public long getPlayPos() {
            return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
        }
    }

    /**
     * onPrepared timing differs by implementation: ExoMediaPlayer may report it again on later
     * READY states when not looping, and FrameworkMediaPlayer skips it while looping.
     */
    interface OnPlayListener {
        void onPrepared(DorsazoMediaPlayer mp);

        void onPlayEnd(DorsazoMediaPlayer mp);

        void onError(DorsazoMediaPlayer mp, Exception e);
    }

    /**
     * Width and height are in pixels as reported by the decoder.
     */
    public interface OnVideoSizeChangeListener {
        void onVideoSizeChanged(DorsazoMediaPlayer player, int width, int height);
    }

    /**
     * Constructors for optional players are resolved once in the static block; a class that cannot
     * be found leaves its constructor null, and that player is then skipped.
     */
    static class Factory {
        private final static String VLC_CLASS = "ashy.earl.player.widget.VLCMediaPlayer";
        private final static String IJK_CLASS = "com.dorsazo.libijkplayer.IjkPlayer";
        /**
         * Null when VLC_CLASS is absent or has no public no-argument constructor.
         */
        private static Constructor sVlcInit;
        /**
         * Filled lazily by newMpvPlayer and reused by later calls.
         */
        private static Constructor sMpvConstructor;
        private static Constructor sIjkInit;

        static {
            // optional players, present only when their libraries are bundled
            try {
                Class cls = Class.forName(VLC_CLASS);
                sVlcInit = cls.getConstructor();
            } catch (Throwable e) {
            }
            try {
                Class cls = Class.forName(IJK_CLASS);
                sIjkInit = cls.getConstructor();
            } catch (Throwable e) {
            }
        }

        /**
         * Returns a player already given its data source, or null on any failure along the way,
         * including a signature mismatch, a missing package or class, or a failed cast.
         */
        private static DorsazoMediaPlayer newMpvPlayer(String dataSourcePath) {
            try {
                if (sMpvConstructor == null) {
                    // CONTEXT_INCLUDE_CODE gives a class loader over that package's code, which is
                    // loaded only when that package is signed with this app's certificate.
                    Context appCtx = ShowTopToolsAPP.getAppContext();
                    // A mismatch throws inside the try block, so the caller gets null, not an
                    // exception.
                    if (appCtx.getPackageManager().checkSignatures(appCtx.getPackageName(), "is.xyz.mpv") != PackageManager.SIGNATURE_MATCH) {
                        throw new SecurityException("is.xyz.mpv is not signed with this app's certificate");
                    }
                    Context mpvCtx = appCtx.createPackageContext("is.xyz.mpv", Context.CONTEXT_INCLUDE_CODE);
                    ClassLoader mpvLoader = mpvCtx.getClassLoader();
                    // The parent is swapped before loadClass so the loaded player resolves
                    // DorsazoMediaPlayer to this app's copy; without it the class implements a
                    // different interface of the same name and the cast below throws
                    // ClassCastException.
                    insertParentLoader(mpvLoader);
                    Class mpvClass = mpvLoader.loadClass("ashy.earl.player.widget.MpvPlayer");
                    sMpvConstructor = mpvClass.getConstructor();
                }
                // The cast succeeds only if the loaded class sees this loader's
                // DorsazoMediaPlayer, which insertParentLoader arranges.
                DorsazoMediaPlayer mpv = (DorsazoMediaPlayer) sMpvConstructor.newInstance();
                mpv.setDataSource(dataSourcePath);
                return mpv;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Reads the private parent field of the given loader, wraps that parent in MyClassLoader
         * and writes the wrapper back; failures are printed and the loader stays unchanged.
         */
        private static void insertParentLoader(ClassLoader mpvLoader) {
            try {
                Field parent = ClassLoader.class.getDeclaredField("parent");
                parent.setAccessible(true);
                ClassLoader sysLoader = (ClassLoader) parent.get(mpvLoader);
                ClassLoader sandLoader = new MyClassLoader(sysLoader);
                parent.set(mpvLoader, sandLoader);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Delegates by class name: names starting with the Dorsazo prefix go to this app's loader,
         * and every other name goes to the original parent.
         */
        private static class MyClassLoader extends ClassLoader {
            private final ClassLoader mLibLoader;

            private MyClassLoader(ClassLoader sysLoader) {
                this.mLibLoader = sysLoader;
            }

            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                // share the DorsazoMediaPlayer types with this app's class loader
                if (className.startsWith("ashy.earl.player.widget.Dorsazo")) {
                    // The prefix also covers nested types such as
                    // DorsazoMediaPlayer$OnPlayListener, so the listener interfaces are shared
                    // too.
                    return DorsazoMediaPlayer.class.getClassLoader().loadClass(className);
                }
                // The resolve argument is not passed on; resolution is left to the delegate
                // loader.
                return mLibLoader.loadClass(className);
            }
        }

        /**
         * Same as passing isStream false, so only the rtsp rule or the ExoPlayer fallback can
         * apply.
         */
        public static DorsazoMediaPlayer newCompatiblePlayer(String dataSourcePath) {
            return newCompatiblePlayer(false, dataSourcePath);
        }

        public static DorsazoMediaPlayer newCompatiblePlayer(boolean isStream, String dataSourcePath) {
            if (!TextUtils.isEmpty(dataSourcePath) && dataSourcePath.startsWith("rtsp://") && sVlcInit != null) {
                try {
                    return (DorsazoMediaPlayer) sVlcInit.newInstance();
                } catch (Throwable e) {
                }
            }
            if (isStream && dataSourcePath != null && !dataSourcePath.startsWith("rtsp://") && sIjkInit != null) {
                try {
                    return (DorsazoMediaPlayer) sIjkInit.newInstance();
                } catch (Throwable e) {
                }
            }
            // Reached when no optional player applies or its constructor throws, since those
            // failures are swallowed.
            return new ExoMediaPlayer();
        }
    }

    /**
     * Empty implementations of every callback, so a caller can subclass and override only the
     * events it needs.
     */
    public static class SimplePlayListener implements OnPlayListener {
        @Override
        public void onPrepared(DorsazoMediaPlayer mp) {

        }

        @Override
        public void onPlayEnd(DorsazoMediaPlayer mp) {

        }

        @Override
        public void onError(DorsazoMediaPlayer mp, Exception e) {

        }
    }
}
