/*
 * Carries a process's pid, a token and its three stream file descriptors across Binder, encoded
 * with the SafeParcel helpers. writeToParcel tags each value with a field id from 1 to 5. The
 * Parcel constructor reads those tagged fields back in whatever order they appear, so the ids in
 * both methods must stay matched.
 */
package ashy.earl.magicshell.module;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import ashy.earl.common.safeparcel.SafeParcelReader;
import ashy.earl.common.safeparcel.SafeParcelWriter;
import ashy.earl.common.safeparcel.SafeParcelable;

@SuppressWarnings("unused")
public final class ProcessInfo implements SafeParcelable {

    public final int pid;
    public final int token;
    public final ParcelFileDescriptor input;
    public final ParcelFileDescriptor output;
    public final ParcelFileDescriptor error;

    public ProcessInfo(ParcelFileDescriptor input,
                       ParcelFileDescriptor output,
                       ParcelFileDescriptor error,
                       int pid, int token) {
        this.input = input;
        this.output = output;
        this.error = error;
        this.pid = pid;
        this.token = token;
    }

    @Override
    public String toString() {
        return "ProcessInfo{" +
                "pid=" + pid +
                ", token=" + token +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeStart returns a marker that writeEnd needs to close the blob, so every field write
        // must happen between the two calls.
        int blob = SafeParcelWriter.writeStart(dest);
        SafeParcelWriter.writeParcelable(dest, 1, input, flags);
        SafeParcelWriter.writeParcelable(dest, 2, output, flags);
        SafeParcelWriter.writeParcelable(dest, 3, error, flags);
        SafeParcelWriter.writeInt(dest, 4, pid);
        SafeParcelWriter.writeInt(dest, 5, token);
        SafeParcelWriter.writeEnd(dest, blob);
    }

    public static final Parcelable.Creator<ProcessInfo> CREATOR = new Parcelable.Creator<ProcessInfo>() {
        @Override
        public ProcessInfo createFromParcel(Parcel source) {
            return new ProcessInfo(source);
        }

        @Override
        public ProcessInfo[] newArray(int size) {
            return new ProcessInfo[size];
        }
    };

    protected ProcessInfo(Parcel in) {
        ParcelFileDescriptor input = null;
        ParcelFileDescriptor output = null;
        ParcelFileDescriptor error = null;
        // Any field missing from the parcel keeps these values: null descriptors, and -1 for pid
        // and token.
        int pid = -1;
        int token = -1;

        int blob = SafeParcelReader.readStart(in);
        // blob is the end position that readStart returns. Each pass reads one header and
        // dispatches on its field id, and unknown ids are skipped so a writer with extra fields
        // can still be read.
        while (in.dataPosition() < blob) {
            final int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    input = SafeParcelReader.readParcelable(in, header, ParcelFileDescriptor.CREATOR);
                    break;
                case 2:
                    output = SafeParcelReader.readParcelable(in, header, ParcelFileDescriptor.CREATOR);
                    break;
                case 3:
                    error = SafeParcelReader.readParcelable(in, header, ParcelFileDescriptor.CREATOR);
                    break;
                case 4:
                    pid = SafeParcelReader.readInt(in, header);
                    break;
                case 5:
                    token = SafeParcelReader.readInt(in, header);
                    break;
                default:
                    SafeParcelReader.skip(in, header);
                    break;
            }
        }
        // If reading stops anywhere other than exactly at blob, the fields did not line up with
        // the blob's end. The constructor then throws ReadException instead of building a partial
        // object.
        if (in.dataPosition() != blob) {
            throw new SafeParcelReader.ReadException(blob, in);
        }

        this.input = input;
        this.output = output;
        this.error = error;
        this.pid = pid;
        this.token = token;
    }
}
