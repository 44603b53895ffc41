// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: where media bytes come from.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

/**
 * Reads the bytes at a {@link DataSpec}.
 */
public interface DataSource {
    /**
     * Returns the length in bytes, or -1 when unknown.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Returns the number of bytes read, or -1 at the end.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
