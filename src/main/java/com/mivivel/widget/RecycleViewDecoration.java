/*
 * Item offsets for a RecyclerView grid of spanCount columns: column c gets a left offset of space
 * * c, and every item after the first row gets a 10 dp top gap.
 */
package com.mivivel.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;

public class RecycleViewDecoration extends RecyclerView.ItemDecoration {

    private int space;

    private  int spanCount;

    public RecycleViewDecoration(int spanCount,int space){
        this.space = space;
        this.spanCount = spanCount;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The column is the adapter position modulo spanCount; e.g. with spanCount 3 and space 8,
        // position 5 is column 2, gets left 16, and gets top 10 dp since 5 >= 3.
        if(parent.getChildAdapterPosition(view) % spanCount == 0) {
            outRect.left = 0;
        } else {
            outRect.left = space * (parent.getChildAdapterPosition(view) % spanCount);
        }

        if(parent.getChildAdapterPosition(view) >= spanCount) {
            outRect.top = SizeUtils.dp2px(10);
        } else {
            outRect.top = 0;
        }

    }


}
