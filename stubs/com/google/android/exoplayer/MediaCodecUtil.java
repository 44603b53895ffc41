// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: decoder query errors.
package com.google.android.exoplayer;

public final class MediaCodecUtil {
    private MediaCodecUtil() {
    }

    /**
     * Thrown when the device's decoders cannot be listed.
     */
    public static class DecoderQueryException extends Exception {
    }
}
