/* Stand-in for the LRecyclerView library (com.github.jdsjlzx), not served on Maven Central: only the members this app calls. */
package com.github.jdsjlzx.interfaces;

/** Told when the list has been scrolled to its last item and more items may be loaded. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
