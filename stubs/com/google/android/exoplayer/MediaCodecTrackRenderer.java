// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: a renderer fed by a sample source.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;

/**
 * A track read from a sample source, to be decoded by a MediaCodec (none is opened here).
 */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {
    private final ExtractorSampleSource source;
    /**
     * The codec's current output and input buffer indices; with no codec they stay -1.
     */
    private int outputIndex = -1;
    private int inputIndex = -1;

    MediaCodecTrackRenderer(ExtractorSampleSource source) {
        this.source = source;
    }

    @Override
    void prepare() throws IOException {
        source.prepare();
    }

    /**
     * Thrown when a decoder cannot be set up.
     */
    public static class DecoderInitializationException extends Exception {
    }
}
