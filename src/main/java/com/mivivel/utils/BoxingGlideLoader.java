/*
 * Gives the image picker Glide-backed loading of local files into an ImageView. Paths are prefixed
 * with the file scheme before loading.
 */
package com.mivivel.utils;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.bumptech.glide.Glide;
import com.mivivel.R;

public class BoxingGlideLoader implements IBoxingMediaLoader {

    @Override
    public void displayThumbnail(@NonNull ImageView img, @NonNull String absPath, int width, int height) {
        absPath = "file://" + absPath;
        // Thumbnails are center-cropped to the requested size behind a placeholder. An
        // IllegalArgumentException from Glide is dropped, leaving the view as it was.
        try {
            Glide.with(img.getContext()).load(absPath).placeholder(R.drawable.bg_radius_8).centerCrop().override(width, height).into(img);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void displayRaw(@NonNull ImageView img, @NonNull String absPath, int width, int height, IBoxingCallback callback) {
        absPath = "file://" + absPath;
        Glide.with(img.getContext()).load(absPath).into(img);
    }
}
