/* Stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), not served on Maven Central: only the members this app calls. */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Scales each item between maxScale (centred) and minScale (one item away or further), around
 * its pivot.
 */
public class ScaleTransformer implements DiscreteScrollItemTransformer {

    private final float maxScale;
    private final float minScale;
    private final Pivot.X pivotX;
    private final Pivot.Y pivotY;

    private ScaleTransformer(Builder builder) {
        this.maxScale = builder.maxScale;
        this.minScale = builder.minScale;
        this.pivotX = builder.pivotX;
        this.pivotY = builder.pivotY;
    }

    @Override
    public void transformItem(View item, float position) {
        if (pivotX == Pivot.X.CENTER) {
            item.setPivotX(item.getWidth() * 0.5f);
        }
        if (pivotY == Pivot.Y.CENTER) {
            item.setPivotY(item.getHeight() * 0.5f);
        }
        float closeness = 1f - Math.min(1f, Math.abs(position));
        float scale = minScale + (maxScale - minScale) * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private float maxScale = 1f;
        private float minScale = 0.8f;
        private Pivot.X pivotX = Pivot.X.CENTER;
        private Pivot.Y pivotY = Pivot.Y.CENTER;

        public Builder setMaxScale(float scale) {
            this.maxScale = scale;
            return this;
        }

        public Builder setMinScale(float scale) {
            this.minScale = scale;
            return this;
        }

        /**
         * The library's builder throws on a null pivot; here a null pivot is kept and leaves the
         * view's own pivot unchanged.
         */
        public Builder setPivotX(Pivot.X pivot) {
            this.pivotX = pivot;
            return this;
        }

        public Builder setPivotY(Pivot.Y pivot) {
            this.pivotY = pivot;
            return this;
        }

        public ScaleTransformer build() {
            return new ScaleTransformer(this);
        }
    }
}
