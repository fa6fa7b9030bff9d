/* Stand-in for Boxing (com.bilibili.boxing), not served on Maven Central: only the members this app calls. */
package com.bilibili.boxing.model.config;

import android.os.Parcel;
import android.os.Parcelable;

/** What the picker picks, and whether the pick is cropped. */
public class BoxingConfig implements Parcelable {

    public enum Mode {
        SINGLE_IMG
    }

    private final Mode mode;
    private BoxingCropOption cropOption;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    /** Crop the picked image as {@code cropOption} says. */
    public BoxingConfig withCropOption(BoxingCropOption cropOption) {
        this.cropOption = cropOption;
        return this;
    }

    public Mode getMode() {
        return mode;
    }

    public BoxingCropOption getCropOption() {
        return cropOption;
    }

    protected BoxingConfig(Parcel in) {
        int m = in.readInt();
        mode = m < 0 ? null : Mode.values()[m];
        cropOption = in.readParcelable(BoxingCropOption.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode == null ? -1 : mode.ordinal());
        dest.writeParcelable(cropOption, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoxingConfig> CREATOR = new Creator<BoxingConfig>() {
        @Override
        public BoxingConfig createFromParcel(Parcel source) {
            return new BoxingConfig(source);
        }

        @Override
        public BoxingConfig[] newArray(int size) {
            return new BoxingConfig[size];
        }
    };
}
