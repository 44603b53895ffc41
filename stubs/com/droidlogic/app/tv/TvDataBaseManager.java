/*
 * Stand-in for droidlogic's TvDataBaseManager: reads channels from the TvContract provider
 * through the ContentResolver.
 */
package com.droidlogic.app.tv;

import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

public class TvDataBaseManager {
    private static final String[] PROJECTION = {
            TvContract.Channels._ID,
            TvContract.Channels.COLUMN_INPUT_ID,
            TvContract.Channels.COLUMN_TYPE,
            TvContract.Channels.COLUMN_DISPLAY_NUMBER,
            TvContract.Channels.COLUMN_DISPLAY_NAME,
    };
    private final Context mContext;

    public TvDataBaseManager(Context context) {
        mContext = context;
    }

    /** The channel at channelUri, or null when there is no such row. */
    public ChannelInfo getChannelInfo(Uri channelUri) {
        try (Cursor cursor = mContext.getContentResolver().query(channelUri, PROJECTION, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new ChannelInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4));
        }
    }
}
