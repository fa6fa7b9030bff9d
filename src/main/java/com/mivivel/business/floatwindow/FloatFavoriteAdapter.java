/*
 * Shows floating-window list items as rows with the highlighted favorite icon and the title. The
 * redirect icon appears only when the item is marked as an anchor, and view reuse comes from
 * SimpleAdapter.
 */
package com.mivivel.business.floatwindow;

import android.view.View;

import com.mivivel.R;
import com.mivivel.base.SimpleAdapter;

import java.util.ArrayList;

public class FloatFavoriteAdapter extends SimpleAdapter<FloatListItem> {


    public FloatFavoriteAdapter(ArrayList<FloatListItem> data, int layoutRes) {
        super(data, layoutRes);
    }

    @Override
    protected void bindView(ViewHolder holder, FloatListItem item) {
        holder.setImageResource(R.id.iv_item_float_icon, R.drawable.float_window_favorite_highlight);
        holder.setText(R.id.tv_item_float_title, item.title);
        if (item.isAnchor) {
            holder.setVisibility(R.id.iv_float_redirect, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_float_redirect, View.GONE);
        }
    }
}
