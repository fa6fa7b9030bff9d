/*
 * Sets up UCrop as the picker's square crop step. onStartCrop turns the picked path into a file
 * Uri and sets black toolbar and status bar, PNG output, hidden bottom controls, the option's
 * maximum result size and a fixed 1:1 ratio. It then starts the crop screen with the caller's
 * request code, and onCropFinish reads the returned Intent.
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

public class BoxingUcrop implements IBoxingCrop {
    @Override
    public void onStartCrop(Context context, Fragment fragment, @NonNull BoxingCropOption option, @NonNull String srcPath, int requestCode) {
        Uri sourceLocalUri = new Uri.Builder().scheme("file").appendPath(srcPath).build();

        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(Color.parseColor("#000000"));
        options.setStatusBarColor(Color.parseColor("#000000"));
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setHideBottomControls(true);
        options.withMaxResultSize(option.getMaxWidth(), option.getMaxHeight());
        options.withAspectRatio(1, 1);
        UCrop uCrop = UCrop.of(sourceLocalUri, option.getDestination());
        uCrop = uCrop.withOptions(options);
        uCrop.start(context, fragment, requestCode);
    }

    @Override
    public Uri onCropFinish(int resultCode, Intent data) {
        // Returns null when no Intent came back or UCrop recorded an error. Otherwise it returns
        // the output Uri.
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
