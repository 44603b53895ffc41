// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: the audio renderer.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * Renders the audio of the source. Nothing is decoded, so the selector is unused.
 */
public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector) {
        super(source);
    }
}
