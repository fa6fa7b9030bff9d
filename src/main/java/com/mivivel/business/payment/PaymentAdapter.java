/*
 * List adapter for the payment-method rows that keeps exactly one PaymentItem checked whenever a
 * valid index is given. A radio tap and a row click both end in updateCheckedItem, which rewrites
 * every item's isChecked flag and redraws the list. getSelectedItem and getPaymentType then read
 * the first checked item.
 */
package com.mivivel.business.payment;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.mivivel.R;
import com.mivivel.base.SimpleAdapter;

import java.util.ArrayList;

public class PaymentAdapter  extends SimpleAdapter<PaymentItem> {

    public PaymentAdapter(ArrayList<PaymentItem> mData, int mLayoutRes) {
        super(mData, mLayoutRes);
    }

    /**
     * Binding copies the item's flag onto the radio button. A radio switched on marks its row
     * through updateCheckedItem, whose redraw rebinds every row.
     */
    @Override
    protected void bindView(ViewHolder holder, PaymentItem item) {
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setImageResource(R.id.iv_icon, item.getIconId());
        RadioButton radioButton = (RadioButton) holder.getView(R.id.rb_check);
        radioButton.setChecked(item.isChecked);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {// 设置点击项的index
                    int index = holder.getItemPosition();
                    updateCheckedItem(index);
                }
            }
        });
    }

    /**
     * Sets isChecked true only at index and false everywhere else; an index outside
     * 0..getCount()-1 leaves nothing checked. Example: index 1 with two rows gives false, true.
     */
    public void updateCheckedItem(int index) {
        for (int i = 0; i < getCount(); i++) {
            PaymentItem loopItem = getItem(i);
            if (i == index) {
                loopItem.isChecked = true;
            } else {
                loopItem.isChecked = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The checked item, or null when nothing is checked.
     */
    public PaymentItem getSelectedItem() {
        for (PaymentItem item : getmData()) {
            if (item.isChecked) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the first checked item's type, or 0 when no item is checked.
     */
    public int getPaymentType() {
        int paymentType = 0;
        for (PaymentItem item : getmData()) {
            if (item.isChecked) {
                paymentType = item.getPaymentType();
                break;
            }
        }
        return paymentType;
    }

}
