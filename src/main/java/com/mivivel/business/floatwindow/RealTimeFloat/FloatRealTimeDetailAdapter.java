/*
 * Binds voice-pack detail items into a RecyclerView whose rows use the
 * item_float_voice_package_detail_list layout. Each row only shows the item title, fetched by
 * position through getItem, in tv_float_voice_name.
 */
package com.mivivel.business.floatwindow.RealTimeFloat;

import android.content.Context;

import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.voicepackage.detail.VoicePackDetailItem;

public class FloatRealTimeDetailAdapter extends RecyclerViewAdapter<VoicePackDetailItem> {
    public FloatRealTimeDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_float_voice_package_detail_list;
    }

    @Override
    public void bindView(RecyclerViewHolder viewHolder, int position) {
        viewHolder.setText(R.id.tv_float_voice_name, getItem(position).title);
    }
}
