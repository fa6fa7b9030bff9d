/*
 * Glide transform that starts with all corners rounded and lets four flags pick which corners are
 * rounded afterwards.
 */
package com.mivivel.widget;

import android.content.Context;

import com.mivivel.widget.glidehandle.GlideRoundedCornerTransform;

/**
 * Glide transform that rounds the chosen corners of a center-cropped picture.
 */
public class RoundCornersTransform extends GlideRoundedCornerTransform {

    /**
     * Indexed by a 4-bit mask: left-top 8, right-top 4, left-bottom 2, right-bottom 1; e.g. both
     * top flags give 12, TOP.
     */
    private static final CornerType[] CORNERS = {
            null, CornerType.BOTTOM_RIGHT, CornerType.BOTTOM_LEFT, CornerType.BOTTOM,
            CornerType.TOP_RIGHT, CornerType.RIGHT, CornerType.TOP_RIGHT_BOTTOM_LEFT,
            CornerType.TOP_RIGHT_BOTTOM_RIGHT_BOTTOM_LEFT, CornerType.TOP_LEFT,
            CornerType.TOP_LEFT_BOTTOM_RIGHT, CornerType.LEFT, null, CornerType.TOP,
            CornerType.TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT, null, CornerType.ALL};

    public RoundCornersTransform(Context context, float radius) {
        super(radius, CornerType.ALL);
    }

    /**
     * Only combinations that GlideRoundedCornerTransform can draw change the corners.
     */
    public void setNeedCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        CornerType type = CORNERS[(leftTop ? 8 : 0) | (rightTop ? 4 : 0) | (leftBottom ? 2 : 0) | (rightBottom ? 1 : 0)];
        // Masks 0, 11 and 14 hold null, so no flags at all, or those two three-corner sets, keep
        // the current type.
        if (type != null) {
            mCornerType = type;
        }
    }
}
