package com.mivivel.business.lotterydoll;

/**
 * Local broadcasts that tell the stamps page how a WeChat payment it started ended (the pay
 * request carries extData wherePay = "lotteryDollPay").
 */
public final class PayActions {

    /**
     * The sender and the stamps page must use the same action strings.
     */
    public static final String PAY_SUCCESS = "com.mivivel.action.PAY_SUCCESS";
    public static final String PAY_FAILURE = "com.mivivel.action.PAY_FAILURE";

    private PayActions() {
    }
}
