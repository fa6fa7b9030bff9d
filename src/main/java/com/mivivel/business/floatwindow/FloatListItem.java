package com.mivivel.business.floatwindow;

/**
 * A row of the float window's favourites: a single voice (with its url), a favourite anchor, or
 * an accepted order.
 */
public class FloatListItem {

    /**
     * When neither isAnchor nor isOrder is set, the row is a single voice played from url.
     */
    public int id;
    public String title;
    public String url;
    public boolean isAnchor;
    public boolean isOrder;

    public FloatListItem(int id, String title, String url, boolean isAnchor, boolean isOrder) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.isAnchor = isAnchor;
        this.isOrder = isOrder;
    }
}
