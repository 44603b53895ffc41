// Stand-in for the ExoPlayer r1 engine (not served by any registry), playing nothing: buffers of one size.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {
    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    @Override
    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}
