package com.mivivel.business.musicfate.comment.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

/**
 * A clickable name in a reply's text: drawn in the link colour, without underline, and with a
 * grey background while pressed (TextMovementMethods presses it).
 */
public abstract class TextClickSpans extends ClickableSpan {

    private boolean pressed;

    /**
     * The new state shows on the next draw of the text.
     */
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ds.linkColor);
        // 0xFFDDDDDD is an opaque light grey; 0 draws no background.
        ds.bgColor = pressed ? 0xFFDDDDDD : 0;
        ds.setUnderlineText(false);
    }
}
