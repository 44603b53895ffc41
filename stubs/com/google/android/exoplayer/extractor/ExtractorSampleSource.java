// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: reads the media.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

/**
 * The media at uri, read through dataSource. Nothing is extracted, so the buffer size is unused.
 */
public final class ExtractorSampleSource {
    private final Uri uri;
    private final DataSource dataSource;
    private final Allocator allocator;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
    }

    /**
     * Opens the media and reads its first allocation; throws when it cannot be read.
     */
    public void prepare() throws IOException {
        // Reads synchronously, unlike ExoPlayer, whose prepare loads on a background thread and
        // returns false until tracks are known.
        byte[] buffer = new byte[allocator.getIndividualAllocationLength()];
        dataSource.open(new DataSpec(uri));
        try {
            dataSource.read(buffer, 0, buffer.length);
        } finally {
            dataSource.close();
        }
    }
}
