/* Stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), not served on Maven Central: only the members this app calls. */
package com.yarolegovich.discretescrollview.transform;

/** The point of an item view that a transformer scales around. */
public final class Pivot {

    private Pivot() {
    }

    /** Horizontal pivot. */
    public enum X {
        /**
         * The library's X also has LEFT and RIGHT, and its Y has TOP and BOTTOM.
         */
        CENTER
    }

    /** Vertical pivot. */
    public enum Y {
        CENTER
    }
}
