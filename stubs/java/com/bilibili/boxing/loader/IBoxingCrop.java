/* Stand-in for Boxing (com.bilibili.boxing), not served on Maven Central: only the members this app calls. */
package com.bilibili.boxing.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bilibili.boxing.model.config.BoxingCropOption;

/** Crops a picked image; the app plugs one in with BoxingCrop.getInstance().init(..). */
public interface IBoxingCrop {

    /** Starts cropping {@code path}; the crop's result must come back to {@code fragment} under {@code requestCode}. */
    void onStartCrop(Context context, Fragment fragment, @NonNull BoxingCropOption cropConfig,
                     @NonNull String path, int requestCode);

    /** Reads the cropped image's Uri from the crop's result, or null when there is none. */
    Uri onCropFinish(int resultCode, Intent data);
}
