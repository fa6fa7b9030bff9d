/* Stand-in for the LRecyclerView library (com.github.jdsjlzx), not served on Maven Central: only the members this app calls. */
package com.github.jdsjlzx.interfaces;

import android.view.View;

/** Told when an item of an LRecyclerViewAdapter is clicked; position is in the inner adapter. */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
