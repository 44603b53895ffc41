package ashy.earl.common.safeparcel;

import android.os.Parcelable;

/**
 * A Parcelable written with SafeParcelWriter and read with SafeParcelReader: a sized blob of
 * id-tagged fields, so a reader skips the fields it does not know.
 */
public interface SafeParcelable extends Parcelable {
}
