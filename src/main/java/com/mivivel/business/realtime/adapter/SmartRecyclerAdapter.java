/*
 * Shows a wrapped adapter's items, then one optional footer view at the position equal to the
 * wrapped count. The constructor's observer forwards each change of the wrapped adapter at the
 * same positions, which stays correct because the footer comes last. View types, holder creation
 * and binding go to the wrapped adapter everywhere except the footer position.
 */
package com.mivivel.business.realtime.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Wraps an adapter and adds a footer view after its items. The wrapped adapter's changes are
 * passed on; its positions are unchanged.
 */
public class SmartRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the footer's view type. A wrapped adapter returning this same value would have its
     * holders built as footers.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private View footerView;

    @SuppressWarnings("unchecked")
    public SmartRecyclerAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        // The cast lets holders pass through untouched; each holder bound by the wrapped adapter
        // came from its own onCreateViewHolder.
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // A full redraw, since setting or clearing the footer changes the item count by one.
        notifyDataSetChanged();
    }

    private boolean isFooter(int position) {
        // With 5 wrapped items and a footer, only position 5 is the footer; with no footer, no
        // position is.
        return footerView != null && position == adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        // In a staggered grid the footer spans the whole row.
        if (footerView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) footerView.getLayoutParams()).setFullSpan(true);
        }
        // A view can have only one parent, so the footer is first detached from any earlier
        // parent. Otherwise attaching it to the new holder would throw.
        if (footerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) footerView.getParent()).removeView(footerView);
        }
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(footerView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer holder is never bound; its view shows as it was given.
        if (!isFooter(position)) {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot only when a footer is set: 5 items give 6.
        return adapter.getItemCount() + (footerView == null ? 0 : 1);
    }
}
