/*
 * Describes how a screenshot should be taken and saved: output size, image format, quality, crop
 * area, rotation and display. Callers fill a Builder, whose build step substitutes defaults for
 * unset values, and the resulting immutable object crosses Binder as SafeParcel field ids 1 to 7.
 * The Parcel constructor reads those fields back, applying its own defaults for any that are
 * absent. The toString helpers render format and rotation codes as readable text.
 */
package ashy.earl.magicshell.module;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import ashy.earl.common.safeparcel.SafeParcelReader;
import ashy.earl.common.safeparcel.SafeParcelWriter;
import ashy.earl.common.safeparcel.SafeParcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ScreenShotConfig implements SafeParcelable {

    // Rebuilds instances through the Parcel constructor, not the Builder, so the Builder's
    // defaults do not apply on the receiving side.
    public static final Parcelable.Creator<ScreenShotConfig> CREATOR = new Parcelable.Creator<ScreenShotConfig>() {
        @Override
        public ScreenShotConfig createFromParcel(Parcel source) {
            return new ScreenShotConfig(source);
        }

        @Override
        public ScreenShotConfig[] newArray(int size) {
            return new ScreenShotConfig[size];
        }
    };

    public final int width;
    public final int height;
    @Format
    public final int saveFormat;
    public final int quality;
    public final Rect cropRect;
    @ScreenShotConfig.Rotation
    public final int rotation;
    public final int displayId;

    // Copies the Builder's fields as they stand. It is reached only through build, which first
    // replaces the unset markers.
    private ScreenShotConfig(Builder builder) {
        this.width = builder.mWidth;
        this.height = builder.mHeight;
        this.saveFormat = builder.mSaveFormat;
        this.quality = builder.mQuality;
        this.cropRect = builder.mCropRect;
        this.rotation = builder.mRotation;
        this.displayId = builder.mDisplayId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field ids here must match the cases in the Parcel constructor. cropRect is written
        // as a Parcelable under id 5.
        int blob = SafeParcelWriter.writeStart(dest);
        SafeParcelWriter.writeInt(dest, 1, width);
        SafeParcelWriter.writeInt(dest, 2, height);
        SafeParcelWriter.writeInt(dest, 3, saveFormat);
        SafeParcelWriter.writeInt(dest, 4, quality);
        SafeParcelWriter.writeParcelable(dest, 5, cropRect, flags);
        SafeParcelWriter.writeInt(dest, 6, rotation);
        SafeParcelWriter.writeInt(dest, 7, displayId);
        SafeParcelWriter.writeEnd(dest, blob);
    }

    public static String formatToString(@Format int saveFormat) {
        String result;
        switch (saveFormat) {
            case FORMAT_JPG:
                result = "jpg";
                break;
            case FORMAT_PNG:
                result = "png";
                break;
            case FORMAT_WEBP:
                result = "webp";
                break;
            default:
                result = "unknow-" + saveFormat;
                break;
        }
        return result;
    }

    // Rotation is stored as a count of quarter turns: 0 to 3 become "0", "90", "180" and "270".
    // For example, 2 gives "180", while 4 gives "unknow-4".
    public static String rotationToString(@Rotation int rotation) {
        String result;
        switch (rotation) {
            case 0:
                result = "0";
                break;
            case 1:
                result = "90";
                break;
            case 2:
                result = "180";
                break;
            case 3:
                result = "270";
                break;
            default:
                result = "unknow-" + rotation;
                break;
        }
        return result;
    }

    @Override
    public String toString() {
        // Builds a JSON-like line with quoted keys and shows format and rotation as labels instead
        // of codes. For example, saveFormat 2 prints as "saveFormat":png.
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append('"').append("width").append('"').append(':').append(width).append(", ");
        sb.append('"').append("height").append('"').append(':').append(height).append(", ");
        sb.append('"').append("saveFormat").append('"').append(':')
                .append(formatToString(saveFormat)).append(", ");
        sb.append('"').append("quality").append('"').append(':').append(quality).append(", ");
        sb.append('"').append("cropRect").append('"').append(':').append(cropRect).append(", ");
        sb.append('"').append("rotation").append('"').append(':')
                .append(rotationToString(rotation)).append(", ");
        sb.append('"').append("displayId").append('"').append(':').append(displayId);
        sb.append('}');
        return sb.toString();
    }

    public static final int FORMAT_JPG = 1;

    public static final int FORMAT_PNG = 2;

    public static final int FORMAT_WEBP = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Format {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Rotation {
    }

    protected ScreenShotConfig(Parcel in) {
        // Defaults for ids that are absent from the parcel: size 0 by 0, rotation 0 and display 0.
        int width = 0;
        int height = 0;
        // Parcel defaults are FORMAT_JPG, quality 95 and an empty crop rect. Builder's default
        // quality is 80, not 95.
        int saveFormat = FORMAT_JPG;
        int quality = 95;
        Rect cropRect = new Rect();
        int rotation = 0;
        int displayId = 0;
        int blob = SafeParcelReader.readStart(in);
        while (in.dataPosition() < blob) {
            final int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    width = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    height = SafeParcelReader.readInt(in, header);
                    break;
                case 3:
                    saveFormat = SafeParcelReader.readInt(in, header);
                    break;
                case 4:
                    quality = SafeParcelReader.readInt(in, header);
                    break;
                case 5:
                    cropRect = SafeParcelReader.readParcelable(in, header, Rect.CREATOR);
                    break;
                case 6:
                    rotation = SafeParcelReader.readInt(in, header);
                    break;
                case 7:
                    displayId = SafeParcelReader.readInt(in, header);
                    break;
                default:
                    SafeParcelReader.skip(in, header);
                    break;
            }
        }
        // Ending anywhere other than the blob boundary means the fields did not line up with the
        // blob's end, so the constructor throws ReadException instead of returning an object.
        if (in.dataPosition() != blob) {
            throw new SafeParcelReader.ReadException(blob, in);
        }

        this.width = width;
        this.height = height;
        this.saveFormat = saveFormat;
        this.quality = quality;
        this.cropRect = cropRect;
        this.rotation = rotation;
        this.displayId = displayId;
    }

    public static final class Builder {

        private int mWidth;
        private int mHeight;
        @Format
        private int mSaveFormat;
        private Rect mCropRect;
        /**
         * 0 for quality and -1 for rotation act as "not set" markers that build replaces.
         * mSaveFormat also starts at 0 and is replaced, while mDisplayId stays 0 if never set.
         */
        private int mQuality = 0;
        @Rotation
        private int mRotation = -1;
        private int mDisplayId;

        public Builder() { }

        public Builder size(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder saveFormat(@Format int saveFormat) {
            mSaveFormat = saveFormat;
            return this;
        }

        public Builder quality(int quality) {
            mQuality = quality;
            return this;
        }

        public Builder cropRect(Rect rect) {
            mCropRect = rect;
            return this;
        }

        public Builder rotation(@Rotation int rotation) {
            mRotation = rotation;
            return this;
        }

        public Builder displayId(int displayId) {
            mDisplayId = displayId;
            return this;
        }

        /**
         * Replaces unset values in place: format 0 becomes FORMAT_JPG, a null crop becomes an
         * empty Rect, rotation -1 becomes 0 and quality 0 becomes 80. Because 0 is the marker, an
         * explicit quality(0) also ends up as 80. The Builder's own fields are overwritten, so a
         * second build call gives the same values.
         */
        public ScreenShotConfig build() {
            if (mSaveFormat == 0) {
                mSaveFormat = FORMAT_JPG;
            }
            if (mCropRect == null) {
                mCropRect = new Rect();
            }
            if (mRotation == - 1) {
                mRotation = 0;
            }
            if (mQuality == 0) {
                mQuality = 80;
            }
            return new ScreenShotConfig(this);
        }
    }
}
