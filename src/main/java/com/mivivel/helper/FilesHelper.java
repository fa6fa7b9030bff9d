/*
 * Static helpers for the app cache folder, for making and emptying folders, and for reading an
 * asset as UTF-8 text.
 */
package com.mivivel.helper;

import android.content.Context;

import com.mivivel.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FilesHelper {

    /**
     * The app's cache folder, ending with a separator.
     */
    public static String getCacheFilePath() {
        return BaseApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator;
    }

    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders. Its false result is ignored, so a
            // failure only shows once the folder is used.
            dir.mkdirs();
        }
    }

    /**
     * Deletes what the folder holds, and the folders inside it; the folder itself stays.
     */
    public static void deleteFireContainer(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a folder or cannot be read, so a missing folder is
        // left alone.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are deleted first, because delete() fails on a folder that is not
                // empty.
                deleteFireContainer(file);
            }
            file.delete();
        }
    }

    /**
     * The text of an asset file.
     */
    public static String getJson(Context context, String assetName) throws IOException {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The bytes are decoded only once at the end, so a multi-byte UTF-8 character split
            // across two 4096-byte reads stays intact.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
