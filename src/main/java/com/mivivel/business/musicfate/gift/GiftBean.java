package com.mivivel.business.musicfate.gift;

/**
 * A gift of /yinyu/gifts; animation picks how GiftShowView shows it.
 */
public class GiftBean {
    public int id;
    public String coverImg;
    /**
     * Picks how GiftShowView shows the gift.
     */
    public int animation;
}
