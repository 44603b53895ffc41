// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: what to read.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
