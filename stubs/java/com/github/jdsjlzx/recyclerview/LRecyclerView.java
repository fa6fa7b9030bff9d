/* Stand-in for the LRecyclerView library (com.github.jdsjlzx), not served on Maven Central: only the members this app calls. */
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

/**
 * A RecyclerView with pull-to-refresh and load-more. It draws no header or footer: a downward
 * drag that starts with the list at its top asks the refresh listener, and a scroll that ends on
 * the last item asks the load-more listener. Each stays "busy" (no second call) until
 * refreshComplete or setNoMore is called. After setNoMore(true) no more loads are asked for.
 */
public class LRecyclerView extends RecyclerView {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private String loadingHint;
    private String noMoreHint;
    private String noNetworkHint;

    private float downY = -1;
    private boolean downAtTop;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** Texts for the loading, no-more and network-error states of the footer. */
    public void setFooterViewHint(String loading, String noMore, String noNetwork) {
        // The texts are kept but never shown, since this stub draws no footer. The library's
        // footer shows them.
        this.loadingHint = loading;
        this.noMoreHint = noMore;
        this.noNetworkHint = noNetwork;
    }

    /** Ends a refresh or a load-more; pageSize is the number of items the page asked for. */
    public void refreshComplete(int pageSize) {
        refreshing = false;
        loadingMore = false;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Watched here rather than in onTouchEvent, which misses the down event when an item
        // view takes it.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                downAtTop = !canScrollVertically(-1);
                break;
            case MotionEvent.ACTION_UP:
                float pulled = downY < 0 ? 0 : e.getY() - downY;
                downY = -1;
                if (downAtTop && !canScrollVertically(-1)
                        && pulled > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    startRefresh();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void startRefresh() {
        if (!pullRefreshEnabled || refreshListener == null || refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        noMore = false;
        refreshListener.onRefresh();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            maybeLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Scrolls made from code (scrollToPosition, scrollBy) never leave the idle state.
        if ((dx != 0 || dy != 0) && getScrollState() == SCROLL_STATE_IDLE) {
            maybeLoadMore();
        }
    }

    private void maybeLoadMore() {
        if (!loadMoreEnabled || loadMoreListener == null || noMore || loadingMore || refreshing) {
            return;
        }
        Adapter<?> adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        if (adapter == null || layoutManager == null || adapter.getItemCount() == 0
                || getChildCount() == 0) {
            return;
        }
        int last = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
        }
        if (last >= adapter.getItemCount() - 1) {
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }
}
