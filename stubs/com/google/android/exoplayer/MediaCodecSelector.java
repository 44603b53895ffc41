// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: chooses decoders.
package com.google.android.exoplayer;

/**
 * Chooses the decoder for a mime type.
 */
public interface MediaCodecSelector {
    /**
     * Asks the device's MediaCodecList.
     */
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
        @Override
        public DecoderInfo getDecoderInfo(String mimeType, boolean requiresSecureDecoder) {
            return MediaCodecUtil2.getDecoderInfo(mimeType, requiresSecureDecoder);
        }

        @Override
        public DecoderInfo getPassthroughDecoderInfo() {
            return MediaCodecUtil2.getPassthroughDecoderInfo();
        }
    };

    /**
     * Returns null when the device has no such decoder.
     */
    DecoderInfo getDecoderInfo(String mimeType, boolean requiresSecureDecoder) throws MediaCodecUtil.DecoderQueryException;

    /**
     * The decoder for passing audio through undecoded, or null.
     */
    DecoderInfo getPassthroughDecoderInfo() throws MediaCodecUtil.DecoderQueryException;
}
