// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: a decoder found on the device.
package com.google.android.exoplayer;

/**
 * A decoder the device offers, named as MediaCodecList names it.
 */
public final class DecoderInfo {
    public final String name;

    public DecoderInfo(String name) {
        this.name = name;
    }
}
