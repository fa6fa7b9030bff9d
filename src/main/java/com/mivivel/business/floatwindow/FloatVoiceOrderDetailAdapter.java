package com.mivivel.business.floatwindow;

import android.content.Context;

import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.dub.MadeVoiceItem;

/**
 * Voices of a favourite accepted order in the float window, one title a row; a tap plays the
 * voice through the panel's listener.
 */
public class FloatVoiceOrderDetailAdapter extends RecyclerViewAdapter<MadeVoiceItem> {

    /**
     * Shares its row layout with FloatVoicePackageDetailAdapter.
     */
    public FloatVoiceOrderDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_float_voice_package_detail_list;
    }

    /**
     * Binds only the title. Playing on tap goes through the panel's listener, not through this
     * adapter.
     */
    @Override
    public void bindView(RecyclerViewHolder viewHolder, int position) {
        viewHolder.setText(R.id.tv_float_voice_name, getItem(position).title);
    }
}
