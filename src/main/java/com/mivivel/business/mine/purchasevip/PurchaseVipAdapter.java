/*
 * Draws each purchase plan row: the price with enlarged digits, the name and rank, a
 * struck-through discount rank, a fixed label for 365-day plans, and a selected or unselected
 * background. A row tap sends the row position to OnRechargeClickListener. The activity then calls
 * updateCheckItem, which marks only that item checked, stores checkPosition and redraws every row.
 * The activity reads getCheckPosition to pick the plan to pay for.
 */
package com.mivivel.business.mine.purchasevip;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

public class PurchaseVipAdapter extends RecyclerViewAdapter<PurchaseVipItem> {

    private OnRechargeClickListener listener;
    /**
     * Starts at 0 and changes only in updateCheckItem, when a position matches an existing item.
     */
    private int checkPosition;

    public PurchaseVipAdapter(Context context, OnRechargeClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vip_option;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        PurchaseVipItem item = getItem(position);

        // For a price of "30" the text is "￥30"; the span from index 1 to the end makes "30" 1.7
        // times larger while the currency sign keeps its normal size.
        SpannableString spannableString = new SpannableString("￥" + item.getPrice());
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.7f);
        spannableString.setSpan(sizeSpan, 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.setText(R.id.tv_recharge_price, spannableString);

        holder.setText(R.id.tv_recharge_name, item.getName());
        holder.setText(R.id.tv_recharge_rank, item.getRank());
        Log.e("==test==", item.getDays() + "");
        // Only a plan of exactly 365 days shows the label. Other rows hide it explicitly, because
        // recycled rows would otherwise keep it.
        if (item.getDays() == 365) {
            holder.setVisibility(R.id.tv_recharge_discount_detail, View.VISIBLE);
            holder.setText(R.id.tv_recharge_discount_detail, "新用户专享");
        } else {
            holder.setVisibility(R.id.tv_recharge_discount_detail, View.GONE);
        }


        holder.setText(R.id.tv_recharge_discount, item.getDiscountRank());
        TextView tvDiscountRank = (TextView) holder.getView(R.id.tv_recharge_discount);
        // setPaintFlags replaces all of the view's paint flags with strike-through alone.
        tvDiscountRank.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // Both branches set the background so that a recycled row never keeps its previous
        // selection look.
        if (item.isChecked) {
            holder.setBackgroundResource(R.id.rl_vip_option, R.drawable.bg_vip_item_selected);
        } else {
            holder.setBackgroundResource(R.id.rl_vip_option, R.drawable.bg_vip_item_no_selected);
        }

        holder.setOnClickListener(R.id.rl_vip_option, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    // Sends the position this row was bound with.
                    listener.onClickItem(position);
                }
            }
        });
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    /**
     * Marks only the item at position as checked and clears all others; for example, with 3 plans,
     * calling updateCheckItem(1) checks item 1 and sets checkPosition to 1. An out-of-range
     * position clears every item and leaves checkPosition unchanged.
     */
    public void updateCheckItem(int position) {
        for (int i = 0; i < getItemCount(); i++) {
            PurchaseVipItem item = getItem(i);
            if (i == position) {
                item.isChecked = true;
                checkPosition = position;
            } else {
                item.isChecked = false;
            }
        }
        notifyDataSetChanged();
    }

    public interface OnRechargeClickListener {
        void onClickItem(int position);
    }
}
