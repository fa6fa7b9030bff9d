/*
 * Describes one payment option by its type. ALIPAY (1) picks the Alipay title and icon, and any
 * other value, not only 0, picks the WeChat ones. isChecked is a public, mutable flag for the
 * current choice.
 */
package com.mivivel.business.payment;

import com.mivivel.R;
import com.mivivel.helper.ResourceHelper;

/**
 * A way to pay: 1 Alipay, 0 WeChat.
 */
public class PaymentItem {

    public static final int ALIPAY = 1;

    public boolean isChecked;

    private final int paymentType;

    public PaymentItem(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getTitle() {
        return ResourceHelper.getString(paymentType == ALIPAY ? R.string.payment_alipay : R.string.payment_wechat);
    }

    public int getIconId() {
        return paymentType == ALIPAY ? R.drawable.payment_alipay : R.drawable.payment_wechat;
    }
}
