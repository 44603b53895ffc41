// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: the player and its listener.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the media of its renderers. This engine decodes nothing: prepare only checks that the
 * source can be read, then reports {@link #STATE_READY}, or the read failure as an error.
 */
public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /**
     * Something that takes messages sent through {@link #sendMessage}.
     */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message);
    }

    /**
     * Called on the thread that created the player.
     */
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {
        private Factory() {
        }

        /**
         * Must be called on a thread with a Looper; listeners are called on it.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            // rendererCount is ignored here; ExoPlayer r1 builds a player that runs its own
            // playback thread.
            return new Engine();
        }

        private static final class Engine implements ExoPlayer {
            private final Handler handler = new Handler(Looper.myLooper());
            private final List<Listener> listeners = new ArrayList<>();
            private boolean playWhenReady;
            private int state = STATE_IDLE;
            private long positionMs;

            @Override
            public void addListener(Listener listener) {
                listeners.add(listener);
            }

            @Override
            public void prepare(TrackRenderer... renderers) {
                state = STATE_PREPARING;
                handler.post(() -> {
                    // stop or release came first
                    if (state != STATE_PREPARING) return;
                    try {
                        for (TrackRenderer renderer : renderers) renderer.prepare();
                    } catch (IOException e) {
                        state = STATE_IDLE;
                        for (Listener l : listeners) l.onPlayerError(new ExoPlaybackException(e));
                        return;
                    }
                    state = STATE_READY;
                    for (Listener l : listeners) l.onPlayerStateChanged(playWhenReady, STATE_READY);
                });
            }

            @Override
            public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
                // ExoPlayer r1 queues the message to its playback thread; this stub delivers it
                // synchronously.
                target.handleMessage(messageType, message);
            }

            @Override
            public void setPlayWhenReady(boolean playWhenReady) {
                this.playWhenReady = playWhenReady;
                handler.post(() -> {
                    for (Listener l : listeners) l.onPlayWhenReadyCommitted();
                });
            }

            @Override
            public void seekTo(long positionMs) {
                this.positionMs = positionMs;
            }

            @Override
            public void stop() {
                state = STATE_IDLE;
            }

            @Override
            public void release() {
                state = STATE_IDLE;
                listeners.clear();
            }

            /**
             * Nothing is parsed, so the duration is unknown.
             */
            @Override
            public long getDuration() {
                return -1;
            }

            @Override
            public long getCurrentPosition() {
                // In ExoPlayer the position advances while playing; here it moves only through
                // seekTo.
                return positionMs;
            }
        }
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    /**
     * Hands the message to target at once, on the calling thread.
     */
    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    void stop();

    void release();

    /**
     * In ms, or -1 when unknown.
     */
    long getDuration();

    /**
     * In ms: the last position sought to.
     */
    long getCurrentPosition();
}
