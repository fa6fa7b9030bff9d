/*
 * Binds trade history records into list rows, in one of two modes fixed at construction. Balance
 * mode shows the withdrawal amount, a fixed title and the remaining balance. The other mode hides
 * the balance block and titles each row with the record's name. In both modes, type 1 picks the
 * coin icon and any other type the diamond icon, and the last row hides its divider.
 */
package com.mivivel.business.dub.benefit;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

public class TradeHistoryAdapter extends RecyclerViewAdapter<TradeHistoryItem> {

    private Context context;
    /**
     * Set once per adapter, so every row takes the same branch in bindView and the layout changes
     * made for one mode never need undoing.
     */
    private boolean isBalance;

    public TradeHistoryAdapter(Context context, boolean isBalance) {
        super(context);
        this.context = context;
        this.isBalance = isBalance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_benefit_history;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        TradeHistoryItem item = getItem(position);

        if (isBalance) {
            holder.setTextColor(R.id.tv_benefit_num, context.getResources().getColor(R.color.colorWhite));
            String DUB_BENEFIT_NUM = StringUtils.getString(R.string.format_dub_cash_out_num);
            // The amount gets a leading space before substitution, so a cost of 5 is passed to the
            // format as " 5".
            holder.setText(R.id.tv_benefit_num, String.format(DUB_BENEFIT_NUM, " "+item.num));
            if (item.type == 1) {
                holder.setText(R.id.tv_item_history_title, "金币提现");
                holder.setImageResource(R.id.iv_item_benefit_unit, R.drawable.ic_gold_coin);
                holder.setImageResource(R.id.iv_item_balance_unit, R.drawable.ic_gold_coin);
            } else {
                holder.setText(R.id.tv_item_history_title, "钻石提现");
                holder.setImageResource(R.id.iv_item_benefit_unit, R.drawable.ic_diamond);
                holder.setImageResource(R.id.iv_item_balance_unit, R.drawable.ic_diamond);
                holder.setTextColor(R.id.tv_item_balance_num, context.getResources().getColor(R.color.fontDiamondUp));
            }
            String DUB_BALANCE_NUM = StringUtils.getString(R.string.format_dub_balance_num);
            holder.setText(R.id.tv_item_balance_num, String.format(DUB_BALANCE_NUM, item.balance));

        } else {
            // Non-balance mode hides the balance block and adds a vertical-centering rule to the
            // amount row, whose layout params must be RelativeLayout params or the cast throws.
            holder.setVisibility(R.id.ll_balance_num, View.GONE);
            String DUB_BENEFIT_NUM = StringUtils.getString(R.string.format_dub_benefit_num);
            holder.setText(R.id.tv_benefit_num, String.format(DUB_BENEFIT_NUM, " "+item.num));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.getView(R.id.ll_operate_num).getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            if (item.type == 1) {
                holder.setText(R.id.tv_item_history_title, item.name);
                holder.setImageResource(R.id.iv_item_benefit_unit, R.drawable.ic_gold_coin);
            } else {
                holder.setText(R.id.tv_item_history_title, item.name);
                holder.setImageResource(R.id.iv_item_benefit_unit, R.drawable.ic_diamond);
                holder.setTextColor(R.id.tv_benefit_num, context.getResources().getColor(R.color.fontDiamondUp));
            }
        }

        holder.setText(R.id.tv_item_benefit_time, ""+item.time);

        // Hides the divider under the last row: with 3 items, position 2 gives 2 + 1 == 3.
        if (position + 1 == getItemCount()) {
            holder.setVisibility(R.id.v_item_divider, View.GONE);
        }
    }

}
