/*
 * Stacks grid sections vertically inside a RelativeLayout, each inflated from
 * common_gridview_layout with its own GridView, adapter, column count and optional section title.
 * Sections are placed by absolute top margins: each margin is the sum of the heights reported by
 * the earlier CommonGridViewItems, passed through ResourceHelper.Dp2Px. gridItemList and
 * gridViewList are kept parallel, so index i in both names the same section, and addGridView is
 * the only place that grows them. Item clicks from every grid go through one shared listener
 * field, which only logs the position until setGridViewItemClickListener replaces it.
 */
package com.mivivel.voice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.helper.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class CommonGridViewLayout extends RelativeLayout {

    /**
     * Inflated section roots in the order they were added; these indexes are the positions used by
     * setGridVisibility and updateLayout.
     */
    private List<View> gridViewList;
    private List<CommonGridViewItem> gridItemList;
    private OnGridViewItemClickListener gridViewItemClickListener;

    public CommonGridViewLayout(Context context) {
        super(context);
        init();
    }

    public CommonGridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonGridViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CommonGridViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        gridViewList = new ArrayList<>();
        gridItemList = new ArrayList<>();
        // The default listener only logs, so clicks do nothing visible before a real listener is
        // set.
        gridViewItemClickListener = new OnGridViewItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos) {
                Log.d("GridView","pos: " + pos);
            }
        };
    }

    public int getGridViewListSize(){
        return gridViewList.size();
    }

    /**
     * Recomputes every section's top margin from scratch. For example, with reported heights 100
     * and 120, three sections get margins of 0, 100 and 220 before conversion. Call this after a
     * section's height or title changes, because margins are otherwise fixed when a section is
     * added.
     */
    public void updateLayout(boolean isUpdateSectionTitle){
        for(int i = 0; i < gridViewList.size(); i++) {
            int marginTop = 0;
            for (int j = 0; j < i; j++) {
                // Section j's height is requested with a flag telling whether that section has a
                // title, matching the way addGridView measures it.
                marginTop += gridItemList.get(j).getGridViewHeight(gridItemList.get(j).getSectionTitleStr() != null);
            }
            marginTop = ResourceHelper.Dp2Px(marginTop);
            RelativeLayout.LayoutParams gridViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            gridViewParams.topMargin = marginTop;
            gridViewList.get(i).setLayoutParams(gridViewParams);

            // With the flag set, every section gets its title text set and its header made
            // visible, even a section whose title is null. The blank spacer shows on every section
            // except the first.
            if (isUpdateSectionTitle){
                View view = gridViewList.get(i);
                TextView mTableSectionTitle = view.findViewById(R.id.common_table_header_section_title);
                mTableSectionTitle.setText(gridItemList.get(i).getSectionTitleStr());
                mTableSectionTitle.setTextColor(getResources().getColor(R.color.colorTheme));
                mTableSectionTitle.setVisibility(View.VISIBLE);
                View isolateArea = view.findViewById(R.id.isolate_area);
                isolateArea.setVisibility(View.VISIBLE);
                View blankView = view.findViewById(R.id.blank_view);
                if(i != 0){
                    blankView.setVisibility(View.VISIBLE);
                }
                else{
                    blankView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The item is appended before the view, so the private overload can measure the earlier
     * sections from gridItemList.
     */
    public void addGridView(CommonGridViewItem item){
        gridItemList.add(item);
        addGridView(item.getAdapter(), item.getColumnNum(), item.getSectionTitleStr());
    }

    /**
     * Same as the overload above, except that the given column count overrides the item's own.
     */
    public void addGridView(CommonGridViewItem item, int columnNum){
        gridItemList.add(item);
        addGridView(item.getAdapter(), columnNum, item.getSectionTitleStr());
    }

    private void addGridView(SimpleAdapter adapter, int columnNum, String sectionTitleStr){
        // The layout is inflated with a null parent, so its root layout params are dropped;
        // explicit params are set below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_gridview_layout,null);
        GridView mGridView = view.findViewById(R.id.common_table_grid);
        // The wrapper reads gridViewItemClickListener at click time, so a listener set after this
        // call still receives clicks from this grid. The row id is dropped.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridViewItemClickListener.onItemClick(parent, view, position);
            }
        });

        mGridView.setNumColumns(columnNum);
        mGridView.setAdapter(adapter);
        if (sectionTitleStr != null) {
            TextView mTableSectionTitle = view.findViewById(R.id.common_table_header_section_title);
            mTableSectionTitle.setText(sectionTitleStr);
            mTableSectionTitle.setTextColor(getResources().getColor(R.color.colorTheme));
            mTableSectionTitle.setVisibility(View.VISIBLE);
            View isolateArea = view.findViewById(R.id.isolate_area);
            isolateArea.setVisibility(View.VISIBLE);
        }
        int marginTop = 0;
        // The loop runs over gridViewList.size(), which excludes the section being added. As in
        // updateLayout, each earlier height is taken with the earlier section's own title flag.
        for(int i = 0; i < gridViewList.size(); i++){
            marginTop += gridItemList.get(i).getGridViewHeight(gridItemList.get(i).getSectionTitleStr() != null);
        }
        marginTop = ResourceHelper.Dp2Px(marginTop);
        RelativeLayout.LayoutParams gridViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gridViewParams.topMargin = marginTop;
        view.setLayoutParams(gridViewParams);
        gridViewList.add(view);
        addView(view);
        // Asks the adapter to refresh now that its GridView has been added to this layout.
        adapter.notifyDataSetChanged();
    }


    /**
     * Shows or hides the section at pos, counted in add order. Other sections keep their fixed top
     * margins, so hiding one with GONE leaves its space empty rather than moving later sections
     * up.
     */
    public void setGridVisibility(int pos, int visible){
        View view = gridViewList.get(pos);
        view.setVisibility(visible);
    }

    public void setGridViewItemClickListener(OnGridViewItemClickListener listener){
        this.gridViewItemClickListener = listener;
    }

    /**
     * Same as AdapterView's click callback, without the row id.
     */
    public interface OnGridViewItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position);
    }

}
