package com.mivivel.business.home.banner;

/**
 * One page of the Home banner: its type (what a tap opens) and image.
 */
public class BannerItem {

    private final int type;
    private final int iconId;

    /**
     * Immutable once built. type decides what a tap opens.
     */
    public BannerItem(int type, int iconId) {
        this.type = type;
        this.iconId = iconId;
    }

    public int getType() {
        return type;
    }

    public int getIconId() {
        return iconId;
    }
}
