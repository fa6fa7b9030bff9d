/*
 * Horizontal tab bar built from CommonTabItem settings. addTab inflates one tab view, applies its
 * normal look, tags it with its index and routes its clicks here; onClick and setCurrentItem
 * record the position, notify the OnTabCheckListener and restyle every tab through updateState. On
 * attach each tab gets an equal share of the screen width minus the layout's own horizontal
 * margins. mTabs and mTabViews are parallel lists in which index i is the same tab.
 */
package com.mivivel.widget;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;

import java.util.ArrayList;
import java.util.List;

public class CommonTabLayout extends LinearLayout implements View.OnClickListener{

    private List<CommonTabItem> mTabs;
    private List<View> mTabViews;
    /**
     * Index of the selected tab; 0 even before any tab is added or clicked.
     */
    private int currentPosition = 0;
    /**
     * Left plus right margin from XML in pixels, subtracted from the screen width when sizing
     * tabs; stays 0 with the context-only constructor.
     */
    private int horizontalMargin = 0;

    public CommonTabLayout(Context context) {
        super(context);
        init();
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHorizontalMargin(context, attrs);
        init();
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHorizontalMargin(context, attrs);
        init();
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initHorizontalMargin(context, attrs);
        init();
    }

    /**
     * An unset margin reads as -1, so e.g. a left margin of 16 px with no right margin gives 15,
     * and neither set gives -2.
     */
    private void initHorizontalMargin(Context context,
                                      AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_marginLeft, android.R.attr.layout_marginRight});
        int marginLeft = a.getDimensionPixelSize(0, -1);
        int marginRight = a.getDimensionPixelSize(1, -1);
        horizontalMargin = marginLeft + marginRight;
        // Recycled only after both values are read.
        a.recycle();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mTabViews = new ArrayList<View>();
        mTabs = new ArrayList<>();
    }

    public void addTab(CommonTabItem tabItem) {
        // Default bottom line width is 100 dp converted to pixels, with no custom font.
        addTab(tabItem, SizeUtils.dp2px(100), null);
    }

    /**
     * Only the normal look is applied here; a tab shows its selected look only after updateState
     * runs from a click or setCurrentItem. The bottom line gets the select color now, and
     * updateState shows or hides it.
     */
    public void addTab(CommonTabItem tabItem, int bottomLineWidth, Typeface font) {
        View tabItemView = LayoutInflater.from(getContext()).inflate(R.layout.common_tab_item_layout, null);

        final TextView tv_tab_title = (TextView) tabItemView.findViewById(R.id.tab_title_text_view);
        final ImageView iv_tab_icon = (ImageView) tabItemView.findViewById(R.id.tab_icon_image_view);

        LinearLayout llTab = tabItemView.findViewById(R.id.tab_ll);

        // The normal icon even for SVG tabs; tinting happens only in updateState.
        iv_tab_icon.setImageResource(tabItem.getNormalIconId());
        tv_tab_title.setText(tabItem.getTitle());
        tv_tab_title.setTextColor(tabItem.getNormalColorId());

        if (tabItem.getNormalSize() != 0) {
            tv_tab_title.setTextSize(tabItem.getNormalSize());
        }

        if(tabItem.getNormalBackgroundRes() != 0) {
            llTab.setBackgroundResource(tabItem.getNormalBackgroundRes());
        }

        if(font != null) {
            tv_tab_title.setTypeface(font);
        }


        // The tag is the tab's index, equal to the number of tabs added before it; onClick casts
        // it back to int.
        tabItemView.setTag(mTabViews.size());
        tabItemView.setOnClickListener(this);

        View tabBottomLine = tabItemView.findViewById(R.id.tab_bottom_line);
        tabBottomLine.setBackgroundColor(tabItem.getSelectColorId());
        // Changed in place before the view is added, so the next layout picks up the width.
        ViewGroup.LayoutParams params = tabBottomLine.getLayoutParams();
        // The per-item width is in dp and converted here; the fallback bottomLineWidth is already
        // pixels.
        if(tabItem.getBottomWidth() != 0) {
            params.width = SizeUtils.dp2px(tabItem.getBottomWidth());
        } else {
            params.width = bottomLineWidth;
        }

        mTabViews.add(tabItemView);
        mTabs.add(tabItem);

        addView(tabItemView);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Out-of-range positions fall back to 0, which still fails on get when no tabs exist.
     * performClick runs onClick, which already notifies the listener and calls updateState, so the
     * call below repeats the restyle.
     */
    public void setCurrentItem(int position) {
        if (position >= mTabs.size() || position < 0) {
            position = 0;
        }

        currentPosition = position;

        mTabViews.get(position).performClick();

        updateState(position);
    }

    /**
     * The tab at position gets its select icon or tinted SVG, select color, and bold, size and
     * background when set; all others get normal values and a hidden bottom line. Values of 0
     * leave the previous state, so e.g. a tab with selectSize 18 and normalSize 0 keeps size 18
     * after losing selection.
     */
    protected void updateState(int position) {
        for (int i = 0; i < mTabViews.size(); i++) {
            View itemView = mTabViews.get(i);
            final  TextView tv_tab_title = (TextView) itemView.findViewById(R.id.tab_title_text_view);
            final ImageView iv_tab_icon = (ImageView) itemView.findViewById(R.id.tab_icon_image_view);
            LinearLayout llTab = itemView.findViewById(R.id.tab_ll);
            View tabBottomLine = itemView.findViewById(R.id.tab_bottom_line);

            if (i == position) {
                if (mTabs.get(i).getIsUseSvg()){
                    // The SVG branch always draws the normal icon resource, here tinted with the
                    // select color; a new drawable is created on every call.
                    VectorDrawableCompat drawable = VectorDrawableCompat
                            .create(this.getResources(), mTabs.get(i).getNormalIconId(), null);
                    drawable.setTint(mTabs.get(i).getSelectColorId());
                    iv_tab_icon.setImageDrawable(drawable);
                } else{
                    iv_tab_icon.setImageResource(mTabs.get(i).getSelectIconId());
                }
                // The line is only shown here; hiding happens in the unselected branch.
                if(mTabs.get(i).isShowBottomLine()) {
                    tabBottomLine.setVisibility(View.VISIBLE);
                }
                if(mTabs.get(i).isSelectBold()) {
                    // Keeps the current typeface family and adds bold.
                    tv_tab_title.setTypeface(tv_tab_title.getTypeface(), Typeface.BOLD);
                }

                //设置字号大小
                if(mTabs.get(i).getSelectSize() != 0) {
                    tv_tab_title.setTextSize(mTabs.get(i).getSelectSize());
                }

                //设置背景
                if(mTabs.get(i).getSelectBackgroundRes() != 0) {
                    llTab.setBackgroundResource(mTabs.get(i).getSelectBackgroundRes());
                }

                tv_tab_title.setTextColor(mTabs.get(i).getSelectColorId());
            } else {
                if (mTabs.get(i).getIsUseSvg()) {
                    VectorDrawableCompat drawable = VectorDrawableCompat
                            .create(this.getResources(), mTabs.get(i).getNormalIconId(), null);
                    drawable.setTint(mTabs.get(i).getNormalColorId());
                    iv_tab_icon.setImageDrawable(drawable);
                } else {
                    iv_tab_icon.setImageResource(mTabs.get(i).getNormalIconId());
                }
                tv_tab_title.setTextColor(mTabs.get(i).getNormalColorId());
                if (mTabs.get(i).isSelectBold()) {
                    // Creating from the current typeface with NORMAL removes the bold added on
                    // selection, only for tabs flagged isSelectBold.
                    tv_tab_title.setTypeface(Typeface.create(tv_tab_title.getTypeface(), Typeface.NORMAL));
                }

                //设置字号大小
                if (mTabs.get(i).getNormalSize() != 0) {
                    tv_tab_title.setTextSize(mTabs.get(i).getNormalSize());
                }

                //设置背景
                if(mTabs.get(i).getNormalBackgroundRes() != 0) {
                    llTab.setBackgroundResource(mTabs.get(i).getNormalBackgroundRes());
                }

                tabBottomLine.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Reads back the index that addTab stored as the tag.
        int position = (int) v.getTag();
        currentPosition = position;

        // The listener runs before the restyle, so views still show the old state while
        // getCurrentPosition already returns the new index.
        if (mOnTabCheckListener != null) {
            mOnTabCheckListener.onTabSelected(v, position);
        }

        updateState(position);
    }

    public interface OnTabCheckListener {
        void onTabSelected(View v, int position);
    }

    private OnTabCheckListener mOnTabCheckListener;

    public void setOnTabCheckListener(OnTabCheckListener onTabCheckListener) {
        mOnTabCheckListener = onTabCheckListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both lists are cleared on detach only when no tab views remain as children, so a view
        // attached again with its tabs can still resize and select them.
        if(mTabViews != null && getChildCount() == 0){
            mTabViews.clear();
        }
        if(mTabs != null && getChildCount() == 0){
            mTabs.clear();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each tab gets (screenWidth - horizontalMargin) / tab count pixels by integer division,
        // e.g. 1080 px with 32 px of margins and 3 tabs gives 349 each. This runs on every attach,
        // so tabs added while attached keep their inflated width until the next attach.
        for (int i = 0; i < mTabViews.size(); i++) {
            View tabView = mTabViews.get(i);
            int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
            int width = (screenWidth - horizontalMargin) / mTabs.size();
            // addView gave each tab default LinearLayout params, which are edited and set again
            // here.
            ViewGroup.LayoutParams params = tabView.getLayoutParams();
            params.width = width;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tabView.setLayoutParams(params);
        }
    }
}
