/*
 * Fills each cell of the home feature grid from a HomeTabGridItem: the icon resource goes into the
 * image view, and the title and content strings go into the two text views of the layout given at
 * construction.
 */
package com.mivivel.voice.business.home;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;

import java.util.ArrayList;

public class HomeTabGridAdapter extends SimpleAdapter<HomeTabGridItem> {
    public HomeTabGridAdapter(ArrayList<HomeTabGridItem> mData, int mLayoutRes) {
        super(mData, mLayoutRes);
    }

    @Override
    protected void bindView(ViewHolder holder, HomeTabGridItem item) {
        holder.setImageResource(R.id.iv_home_tab_icon, item.getIconId());
        holder.setText(R.id.tv_home_tab_title, item.getTitle());
        holder.setText(R.id.tv_home_tab_content, item.getContent());
    }
}
