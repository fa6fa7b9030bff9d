package com.mivivel.business.home;

/**
 * One entry of the Home grid: its type (what a tap opens), icon and title.
 */
public class HomeTabGridItem {

    /**
     * All fields are final, so an entry is fixed once built.
     */
    private final int type;
    private final int iconId;
    private final String title;

    public HomeTabGridItem(int type, int iconId, String title) {
        this.type = type;
        this.iconId = iconId;
        this.title = title;
    }

    /**
     * Matched by the tap handler to choose what the entry opens.
     */
    public int getType() {
        return type;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }
}
