// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: buffer sizing.
package com.google.android.exoplayer.upstream;

/**
 * Hands out the buffers media is read into.
 */
public interface Allocator {
    /**
     * The size in bytes of one buffer.
     */
    int getIndividualAllocationLength();
}
