/*
 * Stand-in for droidlogic's ChannelInfo: one row of the TvContract channels table, as
 * TvDataBaseManager.getChannelInfo reads it.
 */
package com.droidlogic.app.tv;

/**
 * Only toString exposes these five values; droidlogic's ChannelInfo offers getters for them.
 */
public class ChannelInfo {
    private final long mId;
    private final String mInputId;
    private final String mType;
    private final String mDisplayNumber;
    private final String mDisplayName;

    ChannelInfo(long id, String inputId, String type, String displayNumber, String displayName) {
        mId = id;
        mInputId = inputId;
        mType = type;
        mDisplayNumber = displayNumber;
        mDisplayName = displayName;
    }

    @Override
    public String toString() {
        return "ChannelInfo{id=" + mId + ", inputId=" + mInputId + ", type=" + mType
                + ", displayNumber=" + mDisplayNumber + ", displayName=" + mDisplayName + "}";
    }
}
