/*
 * Pairs an avatar drawable resource id with its quote text. VipSayAdapter reads both fields to
 * draw one row.
 */
package com.mivivel.business.mine.purchasevip;

public class VipSayItem {

    public int iconId;
    public String content;

    public VipSayItem(int iconId, String content) {
        this.iconId = iconId;
        this.content = content;
    }
}
