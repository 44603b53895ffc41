// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: the video renderer.
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * Renders video to the surface sent with message type 1. Nothing is decoded, so the codec
 * settings are unused and the event listener is never called.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    private Surface surface;

    public interface EventListener {
        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    public MediaCodecVideoTrackRenderer(Context context, ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector,
            int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        super(source);
    }

    /**
     * Message type 1 sets the output surface.
     */
    @Override
    public void handleMessage(int messageType, Object message) {
        // Only stores the surface, unlike ExoPlayer, whose renderer also releases and reopens an
        // enabled codec on a new surface.
        if (messageType == 1) surface = (Surface) message;
    }
}
