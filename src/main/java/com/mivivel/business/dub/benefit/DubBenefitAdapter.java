/*
 * Menu adapter for the earnings screen: each MineListItem becomes a row with icon and title.
 * Clicks are logged, repeats in quick succession are dropped, and the rest go to the listener by
 * position. The last row hides its divider.
 */
package com.mivivel.business.dub.benefit;

import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.mine.MineListItem;
import com.mivivel.utils.TextViewUtil;

public class DubBenefitAdapter extends RecyclerViewAdapter<MineListItem> {

    private OnBenefitItemClickListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.item_dub_benefit_list;
    }

    public DubBenefitAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(RecyclerViewHolder viewHolder, int position) {
        MineListItem item = getItem(position);
        viewHolder.setImageResource(R.id.iv_benefit_item_icon, item.getIconId());
        viewHolder.setText(R.id.tv_benefit_item_title, item.getTitle());
        // The handler is attached only if a listener was set before the row was bound.
        if (listener != null) {
            viewHolder.setOnClickListener(R.id.rl_benefit_item, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // Quick repeat clicks are dropped after logging, so one tap opens one screen.
                    if (TextViewUtil.isFastDoubleClick()) {
                        return;
                    }
                    // Reports the bound position, which DubBenefitActivity maps to a screen.
                    listener.onItemClick(position);
                }
            });
        }
        // 分割线
        if (position + 1 == getItemCount()) {
            viewHolder.setVisibility(R.id.v_horizontal_line, View.GONE);
        }
    }

    public interface OnBenefitItemClickListener {
        void onItemClick(int position);
    }

    public void setListener(OnBenefitItemClickListener listener) {
        this.listener = listener;
    }

}
