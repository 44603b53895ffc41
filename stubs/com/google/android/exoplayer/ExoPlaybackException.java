// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: a failure to play.
package com.google.android.exoplayer;

/**
 * Reported to {@link ExoPlayer.Listener#onPlayerError} when the media cannot be read.
 */
public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
