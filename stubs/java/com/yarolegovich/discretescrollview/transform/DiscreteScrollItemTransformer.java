/* Stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), not served on Maven Central: only the members this app calls. */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Changes an item view according to its place: position is 0 for the centred item, -1 or 1 for
 * an item one item-size before or after the centre (clamped to that range).
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
