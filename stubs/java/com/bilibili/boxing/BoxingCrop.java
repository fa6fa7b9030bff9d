/* Stand-in for Boxing (com.bilibili.boxing), not served on Maven Central: only the members this app calls. */
package com.bilibili.boxing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;

/** Holds the app's cropper; the picker crops through it when its config has a crop option. */
public class BoxingCrop {

    private static final BoxingCrop INSTANCE = new BoxingCrop();

    private volatile IBoxingCrop crop;

    private BoxingCrop() {
    }

    public static BoxingCrop getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingCrop loader) {
        this.crop = loader;
    }

    /** Whether a cropper has been set. */
    public boolean isReady() {
        return crop != null;
    }

    public void onStartCrop(Context context, Fragment fragment, BoxingCropOption cropConfig, String path, int requestCode) {
        if (crop == null) {
            throw new IllegalStateException("no cropper: call BoxingCrop.getInstance().init(..) first");
        }
        crop.onStartCrop(context, fragment, cropConfig, path, requestCode);
    }

    /** The cropped image's Uri, or null when cropping failed, was cancelled, or there is no cropper. */
    public Uri onCropFinish(int resultCode, Intent data) {
        return crop == null ? null : crop.onCropFinish(resultCode, data);
    }
}
