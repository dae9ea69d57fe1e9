// Stand-in for Android-Image-Cropper's CropImageOptions (com.theartofdev.edmodo.cropper), which is not
// served to this build. Only the options the app sets are kept; CropImageActivity reads them.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the crop screen is asked for: the shape of the crop window and where and how large the
 * cropped image is written.
 */
public class CropImageOptions implements Parcelable {

    /** When true the crop window keeps the aspectRatioX:aspectRatioY shape. */
    public boolean fixAspectRatio;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;

    /** Where the cropped image is written; null writes a file in the cache directory. */
    public Uri outputUri;

    /** 0 leaves the size of the cropped image as it is. */
    public int outputRequestWidth;
    public int outputRequestHeight;
    /** null leaves the size of the cropped image as it is. */
    public CropImageView.RequestSizeOptions outputRequestSizeOptions;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        fixAspectRatio = in.readInt() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        int sizeOptions = in.readInt();
        outputRequestSizeOptions = sizeOptions < 0 ? null : CropImageView.RequestSizeOptions.values()[sizeOptions];
    }

    /**
     * Throws IllegalArgumentException for values the crop screen cannot use.
     */
    public void validate() {
        if (aspectRatioX <= 0 || aspectRatioY <= 0)
            throw new IllegalArgumentException("aspect ratio values must be greater than 0");
        if (outputRequestWidth < 0 || outputRequestHeight < 0)
            throw new IllegalArgumentException("output request size must not be negative");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fixAspectRatio ? 1 : 0);
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeParcelable(outputUri, flags);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeInt(outputRequestSizeOptions == null ? -1 : outputRequestSizeOptions.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
