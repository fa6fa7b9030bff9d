package com.mivivel.business.musicfate.comment.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Watches the comment sheet's list: while it is scrolled away from its top it keeps the touch, so
 * a drag down scrolls the comments back before it pulls the sheet down.
 */
public class RecyclerViewUtil {

    private RecyclerView list;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(-1) is true while the list is away from its top. At the top the
            // parent may take the touch again. The check runs on every scroll event.
            recyclerView.getParent().requestDisallowInterceptTouchEvent(recyclerView.canScrollVertically(-1));
        }
    };

    /**
     * Pair this with destroy. Only the last list given is remembered for removal.
     */
    public void initScrollListener(RecyclerView list) {
        this.list = list;
        list.addOnScrollListener(scrollListener);
    }

    /**
     * A second call does nothing.
     */
    public void destroy() {
        if (list != null) {
            list.removeOnScrollListener(scrollListener);
            list = null;
        }
    }
}
