/*
 * Parses the id-tagged, size-prefixed blobs written by SafeParcelWriter. A caller calls readStart
 * to learn where the blob ends, then loops over readHeader and getFieldId, handing each header to
 * readInt, readParcelable or skip. Each of these uses fieldEnd to compute where the field's
 * payload stops and leaves the position there, so the next header is read at the right place.
 */
package ashy.earl.common.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the format written by SafeParcelWriter.
 */
public final class SafeParcelReader {
    private SafeParcelReader() {
    }

    /**
     * Reads the blob header.
     * @return the data position where the blob ends.
     */
    public static int readStart(Parcel in) {
        return fieldEnd(in, in.readInt());
    }

    /**
     * Reads the next field's header.
     */
    public static int readHeader(Parcel in) {
        return in.readInt();
    }

    /**
     * The field id of a header.
     */
    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    public static int readInt(Parcel in, int header) {
        int end = fieldEnd(in, header);
        int value = in.readInt();
        in.setDataPosition(end);
        return value;
    }

    public static <T extends Parcelable> T readParcelable(Parcel in, int header,
                                                          Parcelable.Creator<T> creator) {
        int end = fieldEnd(in, header);
        T value = creator.createFromParcel(in);
        // Setting the position from the recorded size realigns the parcel even if the creator read
        // fewer or more bytes than the field holds.
        in.setDataPosition(end);
        return value;
    }

    /**
     * Moves past the field's payload.
     */
    public static void skip(Parcel in, int header) {
        in.setDataPosition(fieldEnd(in, header));
    }

    /**
     * Reads the size int if the header says one follows, and returns the payload's end position.
     */
    private static int fieldEnd(Parcel in, int header) {
        int size = readSize(in, header);
        return in.dataPosition() + size;
    }

    private static int readSize(Parcel in, int header) {
        // Unsigned shift: 0xFFFF0000 >>> 16 is 65535 and matches SIZE_FOLLOWS, while >> would
        // sign-extend to -1. A header of 0x00040003 gives size 4, an int field with id 3.
        int size = header >>> 16;
        if (size == SafeParcelWriter.SIZE_FOLLOWS) {
            size = in.readInt();
        }
        return size;
    }

    /**
     * Thrown when the fields did not end exactly where the blob ends.
     */
    public static class ReadException extends RuntimeException {
        public ReadException(int end, Parcel in) {
            super("Blob ends at " + end + " but reading stopped at " + in.dataPosition()
                    + " (data size " + in.dataSize() + ")");
        }
    }
}
