// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: decoder look-up in MediaCodecList.
package com.google.android.exoplayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Finds decoders in the device's MediaCodecList.
 */
public final class MediaCodecUtil2 {
    private MediaCodecUtil2() {
    }

    /**
     * The first decoder for mimeType (one supporting secure playback if asked), or null.
     */
    public static DecoderInfo getDecoderInfo(String mimeType, boolean requiresSecureDecoder) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mimeType)) continue;
                if (!requiresSecureDecoder || info.getCapabilitiesForType(type)
                        .isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) {
                    return new DecoderInfo(info.getName());
                }
            }
        }
        return null;
    }

    /**
     * The decoder for raw audio, or null.
     */
    public static DecoderInfo getPassthroughDecoderInfo() {
        return getDecoderInfo(MediaFormat.MIMETYPE_AUDIO_RAW, false);
    }
}
