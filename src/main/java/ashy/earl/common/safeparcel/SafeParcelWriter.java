/*
 * Builds blobs that SafeParcelReader can walk field by field. writeStart and writeEnd bracket the
 * blob, with the fields written between them. Sized fields get a placeholder size that endSized
 * patches once the payload length is known, so a nested Parcelable is framed the same way as the
 * blob itself.
 */
package ashy.earl.common.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes the SafeParcelable format. Every field starts with a header int: the field id in the low
 * 16 bits and the payload size in bytes in the high 16 bits. A size of SIZE_FOLLOWS (0xFFFF) means
 * the real size is in the next int. The whole blob is itself such a field, with id BLOB_ID.
 */
public final class SafeParcelWriter {
    static final int SIZE_FOLLOWS = 0xFFFF;
    static final int BLOB_ID = 0;

    private SafeParcelWriter() {
    }

    /**
     * Writes the blob header with a placeholder size.
     * @return the position of the blob's first field, to pass to writeEnd.
     */
    public static int writeStart(Parcel out) {
        return beginSized(out, BLOB_ID);
    }

    /**
     * Writes the blob's size into the header written by writeStart.
     */
    public static void writeEnd(Parcel out, int start) {
        endSized(out, start);
    }

    public static void writeInt(Parcel out, int id, int value) {
        // Ids must fit in 16 bits, or they spill into the size half of the header.
        out.writeInt((4 << 16) | id);
        out.writeInt(value);
    }

    /**
     * A null value writes nothing, so the field is absent.
     */
    public static void writeParcelable(Parcel out, int id, Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        int start = beginSized(out, id);
        value.writeToParcel(out, flags);
        endSized(out, start);
    }

    /**
     * Writes a header whose size follows as a separate int, with 0 in its place for now.
     */
    private static int beginSized(Parcel out, int id) {
        out.writeInt((SIZE_FOLLOWS << 16) | id);
        out.writeInt(0);
        // Example: starting at position 0, the header fills bytes 0-3, the placeholder 4-7, and 8
        // is returned. A writeInt then ends at 16, and endSized writes 8 at offset 4 and moves
        // back to 16.
        return out.dataPosition();
    }

    private static void endSized(Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }
}
