/*
 * Lets an ExoPlayer DataSource stream bytes from an asset packaged in another app. open resolves
 * the uri host to that package's Context, opens the asset named by the path, and keeps the stream.
 * read and close then act on that stream, so open must come first.
 */
package com.dorsazo.showtoptools.usb;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an asset of another installed package, named by a uri "assets://&lt;package&gt;/&lt;path&gt;".
 */
public class MyAssetDataSource implements DataSource {
    private final Context mContext;
    private InputStream mStream;

    public MyAssetDataSource(Context context) {
        mContext = context;
    }

    /**
     * Returns the asset's length, or -1 when the stream does not tell it.
     */
    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Uri uri = dataSpec.uri;
        Context ctx;
        try {
            ctx = mContext.createPackageContext(uri.getHost(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is rethrown as IOException, the only checked error open may throw.
            throw new IOException(e);
        }
        mStream = ctx.getAssets().open(uri.getPath().substring(1));
        int length = mStream.available();
        return length > 0 ? length : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return mStream.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        mStream.close();
    }
}
