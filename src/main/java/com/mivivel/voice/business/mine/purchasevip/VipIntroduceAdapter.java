/*
 * Fills each benefit row's icon, title and content from a VipIntroduceItem into the
 * item_vip_introduce layout of a RecyclerView. PurchaseVipActivity supplies the rows through
 * setDataList.
 */
package com.mivivel.voice.business.mine.purchasevip;

import android.content.Context;

import com.mivivel.voice.R;
import com.mivivel.voice.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;

public class VipIntroduceAdapter extends RecyclerViewAdapter<VipIntroduceItem> {
    public VipIntroduceAdapter(Context mContext) {
        super(mContext);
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
        holder.setText(R.id.tv_introduce_content, item.getContent());
    }
}
