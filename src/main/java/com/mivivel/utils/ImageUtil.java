/*
 * Turns a bitmap into a round avatar and writes bitmaps as PNG files under an avatar folder in the
 * cache path. DEF_AVATAR_PATH is fixed when the class loads.
 */
package com.mivivel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.mivivel.helper.FilesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    public static final String DEF_AVATAR_PATH = FilesHelper.getCacheFilePath() + "avatar/";
    public static Bitmap convertCircleView(Bitmap bitmap) {

        // 0、新建一个目标边长的方形bitmap
        int aimWidth = 200;
        int aimHeight = 200;
        // The source is stretched to 200x200 without keeping its ratio, so a 400x300 image is
        // squeezed horizontally before the circle is cut.
        Bitmap output = Bitmap.createScaledBitmap(bitmap, aimWidth, aimHeight, true);
        final Bitmap roundOutput = Bitmap.createBitmap(aimWidth, aimHeight, Bitmap.Config.ARGB_8888);

        // 1、准备画笔及画布
        Canvas canvas = new Canvas(roundOutput);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 2、设置BitmapShader 指定args WIDTH/HEIGHT 工作模式
        BitmapShader bitmapShader = new BitmapShader(output, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);

        // 3、画圆
        canvas.drawCircle(aimWidth / 2, aimHeight / 2, aimWidth / 2, paint);
        return roundOutput;
    }

    public static String saveAvatarPic(Bitmap bitmap) {
        // The file name is the current time in milliseconds. A second save within the same
        // millisecond makes createNewFile return false, and the method returns null.
        File file = new File(DEF_AVATAR_PATH + String.format("%s.png", System.currentTimeMillis()));
        File parent = file.getParentFile();
        try {
            if (!parent.exists()) {
                parent.mkdirs();
            }
            boolean result = file.createNewFile();
            if (!result) {
                return null;
            }
            FileOutputStream out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                out.close();
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
