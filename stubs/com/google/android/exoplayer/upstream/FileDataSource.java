// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: reads a local file.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the file named by a file: uri.
 */
public final class FileDataSource implements DataSource {
    private RandomAccessFile file;

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Starts at byte zero; ExoPlayer seeks to the spec's position.
        file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
        return file.length();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return file.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
