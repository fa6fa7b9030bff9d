/*
 * Stacks several grid sections vertically inside a RelativeLayout by giving each inflated section
 * view a top margin equal to the summed heights of the sections before it. addGridView records the
 * CommonGridViewItem in gridItemList, then inflates the view, wires adapter, columns, title and
 * click forwarding, and appends it to gridViewList, so the two lists stay index-aligned.
 * updateLayout recomputes every margin from the items' current data and can refresh each title,
 * divider and spacer. Grid clicks go through the tracker, then to the listener from
 * setGridViewItemClickListener, which by default only logs the position.
 */
package com.mivivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.helper.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class CommonGridViewLayout extends RelativeLayout {


    /**
     * Receives every grid click forwarded from the sections; init installs a logging default so
     * clicks work before a listener is set.
     */
    private OnGridViewItemClickListener gridViewItemClickListener;

    /**
     * Inflated section views in add order; index i matches index i of gridItemList.
     */
    private List<View> gridViewList;

    private List<CommonGridViewItem> gridItemList;

    public CommonGridViewLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public CommonGridViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonGridViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CommonGridViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called by every constructor, so both lists exist before any section is added.
     */
    private void init(){
        gridViewList = new ArrayList<>();
        gridItemList = new ArrayList<>();
        gridViewItemClickListener = new OnGridViewItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos) {
                Log.d("GridView","pos: "+pos);
            }
        };
    }

    public int getGridViewListSize(){
        return gridViewList.size();
    }

    /**
     * For section i the top margin is the sum of getGridViewHeight for sections 0..i-1, each
     * counting its header only when it has a title; e.g. earlier sections of 270 (untitled) and
     * 310 (titled) put section 2 at 580 dp. gridItemList is read by index up to
     * gridViewList.size(), so both lists must stay aligned.
     */
    public void updateLayout(boolean isUpdateSectionTitle) {
        //第i个控件的位置高度
        for (int i = 0; i < gridViewList.size(); i++){
            //y轴坐标
            int y = 0;

            for (int j = 0;j < i; j++){
                boolean hasSectionTitle = false;
                if(gridItemList.get(j).getSectionTitleStr()!=null){
                    hasSectionTitle = true;
                }
                y += gridItemList.get(j).getGridViewHeight(hasSectionTitle);
            }

            // Heights are summed in dp and only the total is passed to Dp2Px.
            y = ResourceHelper.Dp2Px(y);


            // Fresh params replace the old ones, so only the top margin and wrap-content size are
            // kept.
            RelativeLayout.LayoutParams childLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            childLayoutParams.topMargin = y;
            gridViewList.get(i).setLayoutParams(childLayoutParams);


            // When true, every section shows its title view and divider with its current title,
            // even a null one, and the spacer is shown for all but the first section.
            if (isUpdateSectionTitle) {
                View view = gridViewList.get(i);
                TextView sectionTitle = (TextView) view.findViewById(R.id.common_table_header_section_title);
                sectionTitle.setText(gridItemList.get(i).getSectionTitleStr());
                sectionTitle.setVisibility(VISIBLE);

                View viewLine = (View)view.findViewById(R.id.isolate_area);
                viewLine.setVisibility(VISIBLE);

                View viewBlank = (View)view.findViewById(R.id.blank_view);
                // The spacer is hidden only for the first section.
                if(i != 0) {
                    viewBlank.setVisibility(VISIBLE);
                } else {
                    viewBlank.setVisibility(GONE);
                }
            }

        }

    }

    /**
     * The item is recorded before its view is built, but the private overload sums only sections
     * already in gridViewList, so the new item does not count toward its own offset.
     */
    public void addGridView(CommonGridViewItem gridViewItem){
        gridItemList.add(gridViewItem);

        addGridView(gridViewItem.getAdapter(),gridViewItem.getColumnNum(),gridViewItem.getSectionTitleStr());
    }

    /**
     * Same as above, but the given columnNum overrides the item's own column count, for the grid
     * and for the height that places the sections below it.
     */
    public void addGridView(CommonGridViewItem gridViewItem,int columnNum){
        gridViewItem.setColumnNum(columnNum);
        gridItemList.add(gridViewItem);

        addGridView(gridViewItem.getAdapter(), columnNum, gridViewItem.getSectionTitleStr());
    }

    /**
     * Inflated with a null parent; the RelativeLayout params set below are what addView uses.
     */
    private void addGridView(SimpleAdapter adapter,int columnNum,String sectionTitleStr) {
        View childView = LayoutInflater.from(getContext()).inflate(R.layout.common_gridview_layout,null);
        //给GridView设置数据
        GridView gridView = (GridView) childView.findViewById(R.id.common_table_grid);
        // Each grid reads gridViewItemClickListener at click time, so a listener set after
        // sections are added still receives their clicks.
        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Tracker.onItemClick(adapterView, view, i, l);
                        //将点击事件传递给外层
                        gridViewItemClickListener.onItemClick(adapterView, view, i);
                    }
                });
        gridView.setNumColumns(columnNum);
        gridView.setAdapter(adapter);

        //设置标题
        if (sectionTitleStr != null) {
            // Title and divider are made visible only for titled sections; untitled ones keep the
            // layout's own visibility for them.
            TextView sectionTitle = (TextView) childView.findViewById(R.id.common_table_header_section_title);
            sectionTitle.setText(sectionTitleStr);
            sectionTitle.setVisibility(VISIBLE);

            View viewLine = (View)childView.findViewById(R.id.isolate_area);
            viewLine.setVisibility(VISIBLE);
        }

        // Only sections already in gridViewList are summed, so the new section goes directly below
        // them. Each earlier section counts its own header only if it has a title, as in
        // updateLayout.
        int y = 0;
        for (int i = 0; i < gridViewList.size(); i++){
            y += gridItemList.get(i).getGridViewHeight(gridItemList.get(i).getSectionTitleStr()!=null);
        }

        y = ResourceHelper.Dp2Px(y);

        RelativeLayout.LayoutParams childLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        childLayoutParams.topMargin = y;
        childView.setLayoutParams(childLayoutParams);

        // Appended only after the offset is computed, which is why the loop above excludes this
        // section.
        gridViewList.add(childView);
        addView(childView);
        // Called on the item's adapter directly, so the item must carry one.
        adapter.notifyDataSetChanged();
    }

    /**
     * i indexes sections in add order; hiding one leaves the top margins of the others unchanged.
     */
    public void setGridVisibility(int i,int visibility) {
        View view = gridViewList.get(i);
        view.setVisibility(visibility);
    }

    /**
     * pos is the cell's position within its own section's adapter, not across all sections.
     */
    public interface OnGridViewItemClickListener{
        void onItemClick(AdapterView<?> adapterView, View view, int pos);
    }

    public void setGridViewItemClickListener(OnGridViewItemClickListener listener){
        gridViewItemClickListener = listener;
    }
}
