/*
 * Holds the data for one grid section: its items, adapter, column count, title and icon ids. It
 * computes the section's height from the item count, the column count and a fixed row height,
 * which CommonGridViewLayout sums to stack sections one under another.
 */
package com.mivivel.widget;

import com.mivivel.base.SimpleAdapter;

import java.util.ArrayList;

public class CommonGridViewItem<T> {

    /**
     * Columns per row, 4 unless set; also the divisor for the row count in getGridViewHeight.
     */
    private int columnNum = 4;

    private ArrayList<T> gridViewItems;

    private int grdiViewLayoutId;

    private int sectionIconId;

    private String sectionTitleStr;

    private SimpleAdapter adapter;


    private int gridViewPadding = 10;

    /**
     * Height of one row in dp; CommonGridViewLayout converts the summed heights from dp to pixels.
     */
    private int girdViewItemHeight = 90;

    public CommonGridViewItem(){}

    public CommonGridViewItem(String title){
        this.sectionTitleStr = title;
    }

    public void setGridViewItems(ArrayList<T> gridViewItems) {
        this.gridViewItems = gridViewItems;
    }

    public ArrayList<T> getGridViewItems() {
        return gridViewItems;
    }

    public void setGrdiViewLayoutId(int grdiViewLayoutId) {
        this.grdiViewLayoutId = grdiViewLayoutId;
    }


    public int getGrdiViewLayoutId() {
        return grdiViewLayoutId;
    }


    public int getColumnNum() {
        return columnNum;
    }

    public void setColumnNum(int columnNum) {
        this.columnNum = columnNum;
    }

    public SimpleAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(SimpleAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSectionIconId(int sectionIconId) {
        this.sectionIconId = sectionIconId;
    }

    public int getSectionIconId() {
        return sectionIconId;
    }

    public String getSectionTitleStr() {
        return sectionTitleStr;
    }

    public void setSectionTitleStr(String sectionTitleStr) {
        this.sectionTitleStr = sectionTitleStr;
    }

    /**
     * Returns rows times row height, plus 40 when a header is shown. Rows round up, e.g. 9 items
     * in 4 columns give ceil(2.25) = 3 rows, 3 * 90 = 270, or 310 with a header. gridViewItems
     * must be set first, since size() is called on it.
     */
    public int getGridViewHeight(boolean isShowHeaderView){
        int gridHeight;
        int rowNumber = (int)Math.ceil((double)gridViewItems.size()/columnNum);
        gridHeight = girdViewItemHeight * rowNumber;
        if(isShowHeaderView){
            gridHeight += 40;
        }
        return gridHeight;
    }
}
