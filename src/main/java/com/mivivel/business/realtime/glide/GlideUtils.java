/*
 * Loads app icons into an ImageView with Glide, keyed by a "data:" string that names either an
 * installed package or an APK file path; each request shows the placeholder while loading and
 * skips Glide's disk cache.
 */
package com.mivivel.business.realtime.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideUtils {

    /**
     * The package name is appended to the fixed prefix as is, with no escaping.
     */
    public static void loadInstalledPackageIcon(Context context, String packageName, ImageView target, int placeHolder) {
        String packagePath = "data:packageName/" + packageName;
        GlideApp.with(context)
                .load(packagePath)
                .placeholder(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(target);
    }

    /**
     * Same request as above, but the model string carries the APK file path instead of a package
     * name.
     */
    public static void loadPackageIconFromApkFile(Context context, String apkFilePath, ImageView target, int placeHolder) {
        GlideApp.with(context)
                .load("data:packageFilePath/" + apkFilePath)
                .placeholder(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(target);
    }
}
