/* Stand-in for the LRecyclerView library (com.github.jdsjlzx), not served on Maven Central: only the members this app calls. */
package com.github.jdsjlzx.interfaces;

/** Told when the user pulls the list down from its top to refresh it. */
public interface OnRefreshListener {
    void onRefresh();
}
