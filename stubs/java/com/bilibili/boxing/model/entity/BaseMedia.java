/* Stand-in for Boxing (com.bilibili.boxing), not served on Maven Central: only the members this app calls. */
package com.bilibili.boxing.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A picked (and possibly cropped) image: a local file path. */
public class BaseMedia implements Parcelable {

    private final String path;

    public BaseMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    protected BaseMedia(Parcel in) {
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseMedia> CREATOR = new Creator<BaseMedia>() {
        @Override
        public BaseMedia createFromParcel(Parcel source) {
            return new BaseMedia(source);
        }

        @Override
        public BaseMedia[] newArray(int size) {
            return new BaseMedia[size];
        }
    };

    @Override
    public String toString() {
        return "BaseMedia{" + path + "}";
    }
}
