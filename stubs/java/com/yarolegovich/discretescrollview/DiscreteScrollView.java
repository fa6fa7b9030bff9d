/* Stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), not served on Maven Central: only the members this app calls. */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that shows one item at a time in its centre and always comes to rest with an
 * item centred (a LinearLayoutManager with a PagerSnapHelper). The centred item is the current
 * item. Listeners hear when a scroll starts, while it moves and when it ends; the item
 * transformer is applied to every item view whenever the items move.
 */
@SuppressWarnings("unchecked")
public class DiscreteScrollView extends RecyclerView {

    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<ScrollStateChangeListener<?>> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int offscreenItems;
    private int itemTransitionTimeMillis;
    private int slideOnFlingThreshold;
    private int currentPosition;
    private boolean scrolling;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
    }

    /** How many items beyond the visible ones are kept laid out on each side. */
    public void setOffscreenItems(int items) {
        this.offscreenItems = items;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        applyTransformer();
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    /** Duration of a change of item. */
    public void setItemTransitionTimeMillis(int millis) {
        this.itemTransitionTimeMillis = millis;
    }

    /** Fling velocity above which a fling moves past the next item. */
    public void setSlideOnFlingThreshold(int threshold) {
        this.slideOnFlingThreshold = threshold;
    }

    public void addScrollStateChangeListener(@NonNull ScrollStateChangeListener<?> listener) {
        listeners.add(listener);
    }

    /** Adapter position of the centred item; 0 before any scroll. */
    public int getCurrentItem() {
        return currentPosition;
    }

    @Override
    public void scrollToPosition(int position) {
        currentPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            View snap = snapHelper.findSnapView(layoutManager);
            if (snap != null) {
                int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, snap);
                if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
                    // The snap helper scrolls on to centre an item; the scroll has not ended.
                    return;
                }
                int position = getChildAdapterPosition(snap);
                if (position != NO_POSITION) {
                    currentPosition = position;
                }
            }
            if (scrolling) {
                scrolling = false;
                ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
                if (holder != null) {
                    for (ScrollStateChangeListener<?> listener : new ArrayList<>(listeners)) {
                        ((ScrollStateChangeListener<ViewHolder>) listener)
                                .onScrollEnd(holder, currentPosition);
                    }
                }
            }
        } else if (!scrolling) {
            scrolling = true;
            ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
            if (holder != null) {
                for (ScrollStateChangeListener<?> listener : new ArrayList<>(listeners)) {
                    ((ScrollStateChangeListener<ViewHolder>) listener)
                            .onScrollStart(holder, currentPosition);
                }
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
        ViewHolder current = findViewHolderForAdapterPosition(currentPosition);
        Adapter<?> adapter = getAdapter();
        if (current == null || adapter == null || (dx == 0 && dy == 0)) {
            return;
        }
        float scrollPosition = -offsetFromCentre(current.itemView);
        int newPosition = currentPosition + (int) Math.signum(scrollPosition);
        newPosition = Math.max(0, Math.min(adapter.getItemCount() - 1, newPosition));
        ViewHolder newHolder = findViewHolderForAdapterPosition(newPosition);
        for (ScrollStateChangeListener<?> listener : new ArrayList<>(listeners)) {
            ((ScrollStateChangeListener<ViewHolder>) listener)
                    .onScroll(scrollPosition, currentPosition, newPosition, current, newHolder);
        }
    }

    private void applyTransformer() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(child, offsetFromCentre(child));
        }
    }

    /** Distance of a child's centre from this view's centre, in child widths, within -1..1. */
    private float offsetFromCentre(View child) {
        int size = child.getWidth();
        if (size == 0) {
            return 0f;
        }
        float childCentre = (child.getLeft() + child.getRight()) * 0.5f;
        float centre = getWidth() * 0.5f;
        return Math.max(-1f, Math.min(1f, (childCentre - centre) / size));
    }

    /** Told about scrolls between items; holders are those of the items involved. */
    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }
}
