// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: base of the renderers.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * One track given to {@link ExoPlayer#prepare}.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    /**
     * Reads the track's source; throws when it cannot be read.
     */
    abstract void prepare() throws IOException;

    @Override
    public void handleMessage(int messageType, Object message) {
    }
}
