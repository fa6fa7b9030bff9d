/*
 * Binds FloatListItem entries into list rows through SimpleAdapter, with the data list and row
 * layout given to the constructor. Each row shows the item's title.
 */
package com.mivivel.business.floatwindow.RealTimeFloat;

import android.view.View;

import com.mivivel.R;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.floatwindow.FloatListItem;

import java.util.ArrayList;

public class FloatRealTimeFavoriteAdapter extends SimpleAdapter<FloatListItem> {


    public FloatRealTimeFavoriteAdapter(ArrayList<FloatListItem> data, int layoutRes) {
        super(data, layoutRes);
    }

    @Override
    protected void bindView(ViewHolder holder, FloatListItem voicePackListItem) {
        holder.setText(R.id.tv_float_voice_name, voicePackListItem.title);

        // Both branches set the iv_float_detail icon explicitly: visible for isAnchor items, GONE
        // for the rest.
        if (voicePackListItem.isAnchor) {
            holder.setVisibility(R.id.iv_float_detail, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_float_detail, View.GONE);
        }
    }
}
