/*
 * Binds each VipSayItem to the item_vip_say layout. It shows the quote text and the avatar image,
 * reading the item's public fields directly.
 */
package com.mivivel.business.mine.purchasevip;

import android.content.Context;

import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

public class VipSayAdapter extends RecyclerViewAdapter<VipSayItem> {

    public VipSayAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vip_say;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        final VipSayItem item = getItem(position);

        holder.setText(R.id.tv_vip_content, item.content);
        holder.setImageResource(R.id.iv_vip_avatar, item.iconId);
    }


}
