package com.mivivel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivivel.helper.FilesHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture from the album and crops it to a small square.
 */
public class DeviceUtils {

    /**
     * The request code the crop answers with.
     */
    public static final int CLIP_PHOTO = 1514;

    public static void openAlbum(Activity activity, int requestCode) {
        // setType clears the data set above, so the picker is chosen by the image MIME type alone.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A new file Uri, in the cache folder, for a cropped picture.
     */
    public static String getSaveSmallPicPath() {
        String dir = FilesHelper.getCacheFilePath() + "pic/";
        FilesHelper.createDir(dir);
        return Uri.fromFile(new File(dir, "small_" + System.currentTimeMillis() + ".jpg")).toString();
    }

    /**
     * Asks the system to crop the picture to a 300 px square, written to savePath.
     */
    public static void clipPhoto(Uri uri, Activity activity, String savePath) {
        // Where no app handles this action, startActivityForResult throws
        // ActivityNotFoundException.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // The crop is written to EXTRA_OUTPUT instead of coming back inside the result Intent.
        intent.putExtra("return-data", false);
        // savePath is parsed as a Uri, so it must be a Uri string such as getSaveSmallPicPath
        // returns, not a bare path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(savePath));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, CLIP_PHOTO);
    }

    /**
     * The picture at the Uri, or null when it can't be read.
     */
    public static Bitmap getAlbumPic(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream gives null for data it cannot decode; the stream is closed either way.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
