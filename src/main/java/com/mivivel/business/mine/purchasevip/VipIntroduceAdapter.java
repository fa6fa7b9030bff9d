/*
 * Shows VipIntroduceItem rows, each with an icon and a title, using the item_vip_introduce layout.
 * updateItems swaps in a new data list and then calls notifyDataSetChanged so every row is bound
 * again.
 */
package com.mivivel.business.mine.purchasevip;

import android.content.Context;

import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

import java.util.ArrayList;

public class VipIntroduceAdapter extends RecyclerViewAdapter<VipIntroduceItem> {

    public VipIntroduceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vip_introduce;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        final VipIntroduceItem item = getItem(position);


        holder.setImageResource(R.id.iv_introduce_icon, item.getIconId());
        holder.setText(R.id.tv_introduce_title, item.getTitle());
    }

    public void updateItems(ArrayList<VipIntroduceItem> items) {
        // The data list has to be replaced before the notify, or the rows would be bound from the
        // old list.
        setDataList(items);
        notifyDataSetChanged();
    }
}
