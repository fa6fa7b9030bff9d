/*
 * A Glide transformation that blurs the loaded image. transform ignores the pool and the inherited
 * center crop and calls blurBitmap. blurBitmap shrinks the image by scaleRatio, runs the
 * RenderScript blur intrinsic on the small copy and returns that reduced bitmap. Each call creates
 * and destroys its own RenderScript context.
 */
package com.mivivel.widget.glidehandle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class GlideBlurTransformation extends CenterCrop {
    public int scaleRatio = 12;// 缩放比

    public int blurRadius = 1;// 模糊半径

    public Context context;

    public GlideBlurTransformation(Context context, int blurRadius) {
        super();
        this.blurRadius = blurRadius;
        this.context = context;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Passes the int radius as a float. The blur intrinsic accepts radii up to 25.
        return blurBitmap(context, toTransform, blurRadius, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }

    public Bitmap blurBitmap(Context context, Bitmap image, float blurRadius, int outWidth, int outHeight) {

        // With scaleRatio 12, a 600x480 target gives a 50x40 working bitmap. A target side below
        // 12 divides to 0, which createScaledBitmap rejects.
        int width = outWidth / scaleRatio;
        int height = outHeight / scaleRatio;
        // 将缩小后的图片做为预渲染的图片。
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        // 创建一张渲染后的输出图片。
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        // 创建RenderScript内核对象
        RenderScript rs = RenderScript.create(context);
        // 创建一个模糊效果的RenderScript的工具对象
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation intrinsicIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation intrinsicOut = Allocation.createFromBitmap(rs, outputBitmap);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //设置渲染的模糊程度, 25f是最大模糊度
            blurScript.setRadius(blurRadius);
        }
        //设置blurScript对象的输入内存
        blurScript.setInput(intrinsicIn);
        //将输出数据保存到输出内存中
        blurScript.forEach(intrinsicOut);
        //将输出内存中的数据复制到输出图片
        intrinsicOut.copyTo(outputBitmap);
        // Frees the allocations and the script before the RenderScript context that owns them.
        intrinsicIn.destroy();
        intrinsicOut.destroy();
        blurScript.destroy();
        rs.destroy();
        return outputBitmap;
    }
}
