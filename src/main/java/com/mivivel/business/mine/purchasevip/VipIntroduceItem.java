package com.mivivel.business.mine.purchasevip;

/**
 * One VIP benefit: an icon and what it gives.
 */
public class VipIntroduceItem {

    private final int iconId;
    private final String title;

    /**
     * title is the text itself, not a string resource id.
     */
    public VipIntroduceItem(int iconId, String title) {
        this.iconId = iconId;
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }
}
