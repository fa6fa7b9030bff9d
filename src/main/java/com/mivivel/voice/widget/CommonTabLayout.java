/*
 * Builds a horizontal row of tabs, each inflated from common_tab_item_layout and tagged with its
 * index when added. A tap runs onClick, which reads the tag, notifies the OnTabCheckListener and
 * then repaints every tab through updateState. After that, only the chosen tab shows its selected
 * icon, selected color and bottom indicator. mTabViews and mTabs grow together in addTab and are
 * read in parallel by index. When the layout is attached, each tab is resized to an equal share of
 * the screen width.
 */
package com.mivivel.voice.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;

public class CommonTabLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Changed only by setCurrentItem; a user's tap on a tab does not update it.
     */
    private int currentPosition = 0;

    private List<View> mTabViews;
    private List<CommonTabItem> mTabs;
    private OnTabCheckListener mOnTabCheckListener;

    public interface OnTabCheckListener {
        void onTabSelected(View view, int position);
    }


    public CommonTabLayout(Context context) {
        super(context);
        init();
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        mTabViews = new ArrayList<>();
        mTabs = new ArrayList<>();
    }

    public void addTab(CommonTabItem tab) {
        // The default indicator width is 100 dp converted to pixels, and a null font keeps the
        // layout's own typeface.
        addTab(tab, SizeUtils.dp2px(100), null);
    }

    public void addTab(CommonTabItem tab, int bottomLineWidth, Typeface font) {
        View mTabView = LayoutInflater.from(getContext()).inflate(R.layout.common_tab_item_layout, null);

        TextView mTitleTextView = mTabView.findViewById(R.id.tab_title_text_view);
        ImageView mIconImageView = mTabView.findViewById(R.id.tab_icon_image_view);
        // A new tab starts with the normal icon and color and keeps that look until updateState
        // runs.
        mIconImageView.setImageResource(tab.getNormalIconId());
        mTitleTextView.setText(tab.getTitle());
        mTitleTextView.setTextColor(tab.getNormalColorId());
        if(font != null){
            mTitleTextView.setTypeface(font);
        }

        // The tag is the tab's index, which is the list size before this tab is appended; onClick
        // casts it back to int.
        mTabView.setTag(mTabViews.size());
        mTabView.setOnClickListener(this);

        View mTabIndicator = mTabView.findViewById(R.id.tab_bottom_line);
        mTabIndicator.setBackgroundColor(tab.getSelectColorId());
        ViewGroup.LayoutParams mIndicatorParams = mTabIndicator.getLayoutParams();
        // This changes the indicator's existing params object in place, so the new width applies
        // at the next layout pass.
        mIndicatorParams.width = bottomLineWidth;

        mTabViews.add(mTabView);
        mTabs.add(tab);
        addView(mTabView);
    }

    public int getCurrentPosition(){
        return currentPosition;
    }

    /**
     * Positions out of range, including negatives, fall back to 0. With no tabs at all, the get
     * call below then throws IndexOutOfBoundsException.
     */
    public void setCurrentItem(int position) {
        if (position >= mTabs.size() || position < 0) {
            position = 0;
        }
        currentPosition = position;
        // performClick runs onClick, which notifies the listener and repaints the tabs;
        // updateState is then called a second time with the same position.
        mTabViews.get(position).performClick();
        updateState(position);
    }

    /**
     * Repaints every tab: the tab whose index equals position gets the selected look, and every
     * other tab gets the normal look.
     */
    protected void updateState(int position) {
        for (int i = 0; i < mTabViews.size(); i++) {
            View tabView = mTabViews.get(i);
            TextView tabTitle = tabView.findViewById(R.id.tab_title_text_view);
            ImageView tabIcon = tabView.findViewById(R.id.tab_icon_image_view);
            View tabIndicator = tabView.findViewById(R.id.tab_bottom_line);
            if (i == position) {
                // SVG tabs keep a single vector, built from the normal icon id and tinted with the
                // selected or normal color. Other tabs swap between the select and normal icon
                // resources.
                if(mTabs.get(i).getIsUseSvg()){
                    VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getResources(), mTabs.get(i).getNormalIconId(), null);
                    vectorDrawableCompat.setTint(mTabs.get(i).getSelectColorId());
                    tabIcon.setImageDrawable(vectorDrawableCompat);
                }
                else{
                    tabIcon.setImageResource(mTabs.get(i).getSelectIconId());
                }
                tabIndicator.setVisibility(VISIBLE);
                tabTitle.setTextColor(mTabs.get(i).getSelectColorId());
            } else {
                if(mTabs.get(i).getIsUseSvg()){
                    VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getResources(), mTabs.get(i).getNormalIconId(), null);
                    vectorDrawableCompat.setTint(mTabs.get(i).getNormalColorId());
                    tabIcon.setImageDrawable(vectorDrawableCompat);
                }
                else{
                    tabIcon.setImageResource(mTabs.get(i).getNormalIconId());
                }
                tabTitle.setTextColor(mTabs.get(i).getNormalColorId());
                tabIndicator.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This cast relies on the Integer tag set in addTab.
        int pos = (int) v.getTag();
        // The listener is notified before the repaint, so it runs while the previous selection is
        // still drawn.
        if (mOnTabCheckListener != null) {
            mOnTabCheckListener.onTabSelected(v, pos);
        }
        updateState(pos);
    }

    public void setOnTabCheckListener(OnTabCheckListener onTabCheckListener) {
        this.mOnTabCheckListener = onTabCheckListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both lists are cleared on detach only when no tab views remain as children, so a view
        // attached again with its tabs can still resize and select them.
        if (mTabViews != null && getChildCount() == 0) {
            mTabViews.clear();
        }
        if (mTabs != null && getChildCount() == 0) {
            mTabs.clear();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (int i = 0; i < mTabViews.size(); i++) {
            View v = mTabViews.get(i);
            // The width comes from integer division of the screen width, not this layout's width.
            // For example, 1080 px over 3 tabs gives 360 each, and over 7 tabs gives 154 with 2 px
            // left over. mTabs is always the same size as mTabViews, so it is non-zero whenever
            // this loop runs.
            int w = this.getResources().getDisplayMetrics().widthPixels / mTabs.size();
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = w;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            v.setLayoutParams(params);
        }
    }
}
