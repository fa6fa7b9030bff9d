/*
 * Text button drawn on one GradientDrawable: the constructor centres the text, rounds the corners,
 * fills them with the theme colour and sets the drawable as background. setColorNormal recolours
 * that same drawable later, and setEnabled fades the whole view to half opacity when disabled and
 * back to full when enabled.
 */
package com.mivivel.widget.button;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.mivivel.R;

/**
 * A text button on a rounded fill of one colour; a disabled button is faded.
 */
public class RoundCornerButton extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();

    public RoundCornerButton(Context context) {
        this(context, null);
    }

    public RoundCornerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        // 24 dp converted to pixels through the display density.
        background.setCornerRadius(getResources().getDisplayMetrics().density * 24);
        setColorNormal(ContextCompat.getColor(context, R.color.colorTheme));
        setBackground(background);
    }

    public void setColorNormal(int color) {
        background.setColor(color);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
