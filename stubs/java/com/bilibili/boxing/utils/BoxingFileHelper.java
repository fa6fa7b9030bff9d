/* Stand-in for Boxing (com.bilibili.boxing), not served on Maven Central: only the members this app calls. */
package com.bilibili.boxing.utils;

import android.content.Context;

import java.io.File;

/** Where the picker keeps its files. */
public class BoxingFileHelper {

    private static final String DIR = "boxing";

    private BoxingFileHelper() {
    }

    /**
     * The picker's cache directory ("boxing" under the app's external cache, or its internal
     * cache when there is no external one), created if needed; null when it cannot be created.
     */
    public static String getCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
