/*
 * Sets up UCrop as the picker's crop step with a circular overlay. onStartCrop turns the picked
 * path into a file Uri and builds black-themed PNG options capped at the option's maximum size. It
 * then launches the crop screen under the caller's request code, and onCropFinish later reads that
 * screen's result Intent.
 */
package com.mivivel.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.yalantis.ucrop.UCrop;

public class BoxingCircleUcrop implements IBoxingCrop {
    @Override
    public void onStartCrop(Context context, Fragment fragment, @NonNull BoxingCropOption option, @NonNull String srcPath, int requestCode) {
        Uri sourceLocalUri = new Uri.Builder().scheme("file").appendPath(srcPath).build();

        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(Color.parseColor("#000000"));
        options.setStatusBarColor(Color.parseColor("#000000"));
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setHideBottomControls(true);
        options.withMaxResultSize(option.getMaxWidth(), option.getMaxHeight());
        options.useSourceImageAspectRatio();
        // The circle only dims the area around it while cropping, and grid and frame are hidden.
        // The output region is still set by the 1:1 ratio below.
        options.setCircleDimmedLayer(true);
        options.setShowCropGrid(false);
        options.setShowCropFrame(false);
        options.withAspectRatio(1, 1);
        UCrop uCrop = UCrop.of(sourceLocalUri, option.getDestination());
        uCrop = uCrop.withOptions(options);
        uCrop.start(context, fragment, requestCode);
    }

    @Override
    public Uri onCropFinish(int resultCode, Intent data) {
        // A missing Intent and an Intent carrying a UCrop error both give null, so the caller gets
        // no Uri instead of an exception.
        if (data == null) {
            return null;
        }
        final Throwable cropError;
        cropError = UCrop.getError(data);
        if (cropError != null) {
            return null;
        }
        return UCrop.getOutput(data);
    }
}
