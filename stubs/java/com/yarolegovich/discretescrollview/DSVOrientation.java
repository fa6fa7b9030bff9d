/* Stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), not served on Maven Central: only the members this app calls. */
package com.yarolegovich.discretescrollview;

/** Direction the items of a DiscreteScrollView are laid out and scrolled in. */
public enum DSVOrientation {
    HORIZONTAL
}
