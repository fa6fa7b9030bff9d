/*
 * Drawable that fills a rectangle, rounded when radius is nonzero, and with the first constructor
 * outlines it with a stroke inset by 1 px. The area comes only from setRect, not from the
 * drawable's bounds, so setRect must be called before drawing or both shapes are empty. Alpha and
 * color filter change the fill only.
 */
package com.mivivel.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


public class RoundCornerDrawable extends Drawable {

    final int color;
    final int colorStroke;
    final float radius;
    final float strokeWidth;
    final Paint fillPaint;
    final Paint strokePaint;
    private RectF rectF;

    public RoundCornerDrawable(int color, int colorStroke, float strokeWidth, float radius) {
        this.color = color;
        this.radius = radius;
        this.colorStroke = colorStroke;
        this.strokeWidth = strokeWidth;

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(colorStroke);
        strokePaint.setStrokeWidth(strokeWidth);

        rectF = new RectF();
    }


    /**
     * Fill-only form: startColor sets the fill, and strokePaint stays null so draw skips the
     * outline.
     */
    public RoundCornerDrawable(int startColor, int centerColor, int endColor,float radius) {
        this.color = startColor;
        this.radius = radius;
        this.colorStroke = this.color;
        this.strokeWidth = 0;

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(startColor);

        strokePaint = null;
        rectF = new RectF();
    }


    @Override
    public int getOpacity() {
        // Reported as translucent whatever the colors, so the drawable is never treated as fully
        // covering what lies behind it.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The outline is inset by 1 px on each side, e.g. setRect(100, 40) strokes from 1,1 to
        // 99,39; the inset does not follow strokeWidth.
        RectF rectFStroke = new RectF();
        rectFStroke.left = 1;
        rectFStroke.top = 1;
        rectFStroke.right = rectF.right - 1;
        rectFStroke.bottom = rectF.bottom - 1;

        // Radius 0 draws sharp corners with drawRect; otherwise fill and outline share the same
        // radius.
        if (radius == 0) {
            canvas.drawRect(rectF, fillPaint);
            if (strokePaint != null) {
                canvas.drawRect(rectFStroke, strokePaint);
            }
        } else {
            canvas.drawRoundRect(rectF, radius, radius, fillPaint);
            if (strokePaint != null) {
                canvas.drawRoundRect(rectFStroke, radius, radius, strokePaint);
            }
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // The stroke keeps its own alpha.
        fillPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Sets the area to 0,0 through width,height in pixels; it does not call invalidateSelf, so a
     * redraw must be triggered elsewhere.
     */
    public void setRect(int width, int height) {
        rectF.left = 0;
        rectF.top = 0;
        rectF.right = width;
        rectF.bottom = height;
    }
}
