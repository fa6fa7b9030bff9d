/*
 * Renders recharge plans in the grid and keeps one checked plan. updateCheckItem marks a single
 * index, clears the rest and records that index for getCheckPosition. bindView shows the selection
 * marker from each item's isChecked flag.
 */
package com.mivivel.voice.business.mine.purchasevip;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;

import java.util.ArrayList;

public class PurchaseVipAdapter extends SimpleAdapter<PurchaseVipItem> {

    /**
     * Stays 0 until updateCheckItem matches an index.
     */
    private int checkPosition;

    public PurchaseVipAdapter(ArrayList<PurchaseVipItem> mData, int mLayoutID) {
        super(mData, mLayoutID);
    }

    @Override
    protected void bindView(ViewHolder holder, PurchaseVipItem item) {
        holder.setText(R.id.tv_vip_option_name, item.getName());
        holder.setText(R.id.tv_vip_month, item.getDiscountRank());

        //设置价格
        SpannableString spannableString = new SpannableString("￥" + item.getPrice());
        // The span runs from index 1 to the end, so the price digits are drawn at twice the size
        // while the leading currency sign stays normal. For "￥30", only "30" is enlarged.
        spannableString.setSpan(new RelativeSizeSpan(2), 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.setText(R.id.tv_vip_price, spannableString);

        if (item.isChecked) {
            holder.setVisibility(R.id.iv_item_selected, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_item_selected, View.GONE);
        }
    }

    /**
     * A position outside 0..count-1 clears every flag and leaves checkPosition at its previous
     * value. Exactly one redraw follows the loop.
     */
    public void updateCheckItem(int position) {
        for (int i = 0; i < getCount(); i++) {
            PurchaseVipItem loopItem = getItem(i);
            if (i == position) {
                loopItem.isChecked = true;
                checkPosition = position;
            } else {
                loopItem.isChecked = false;
            }
        }
        notifyDataSetChanged();
    }

    public int getCheckPosition() {
        return checkPosition;
    }
}
