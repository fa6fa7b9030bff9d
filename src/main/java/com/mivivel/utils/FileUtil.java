package com.mivivel.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static boolean isFileExistence(String path) {
        // False for null and for folders.
        return path != null && new File(path).isFile();
    }

    /**
     * The asset as a file in the cache folder, copied there on first use.
     */
    public static File getAssetsCacheFile(Context context, String assetName) {
        File file = new File(context.getCacheDir(), assetName);
        // An existing file is reused as it is and never compared with the asset.
        if (!file.exists()) {
            // assetName may hold folders; they are created under the cache folder.
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(assetName);
                 OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            } catch (IOException e) {
                // The partial copy is removed, but the File is still returned, so callers must
                // check that it exists.
                file.delete();
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * The name of the file a path points to, without its extension: "/a/b.wav" gives "b".
     */
    public static String getFileName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot: ".nomedia" stays ".nomedia".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension without the dot: "b.wav" gives "wav"; "" when there is none.
     */
    public static String getExtension(String fileName) {
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        // ".nomedia" gives "", and "a.tar.gz" gives "gz".
        return dot > 0 ? name.substring(dot + 1) : "";
    }

    /**
     * Copies the file into the folder under its own name and returns the copy's path; "" when the
     * copy fails.
     */
    public static String copyFileToPath(File file, String dirPath) {
        File target = new File(dirPath, file.getName());
        try {
            // Opening a file for writing truncates it, so a copy onto itself would empty it; that
            // case returns the path as it is.
            if (target.getCanonicalPath().equals(file.getCanonicalPath())) {
                return target.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // An existing target of the same name is overwritten.
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return target.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void recursionDeleteFile(File file) {
        // listFiles is null for plain files and unreadable folders, so those go straight to
        // delete; failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                recursionDeleteFile(child);
            }
        }
        file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Stops at end of stream, where read returns -1.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
