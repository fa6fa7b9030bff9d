package com.mivivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A vertical scroll area that can be sent back to its open (top) position.
 */
public class ScrollLayout extends ScrollView {

    public ScrollLayout(Context context) {
        super(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls smoothly back to the top.
     */
    public void open() {
        // Animated, so getScrollY reaches 0 only when the animation ends.
        smoothScrollTo(0, 0);
    }
}
