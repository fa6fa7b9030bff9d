/*
 * Holds the data for one anchor card. The annotated fields are filled by fastjson from the
 * server's capitalised keys, while the rest are local. isUnlocked is set by the presenter from
 * AccountManager and read by the adapter and the click handler.
 */
package com.mivivel.business.voicepackage.anchor;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;

public class VoicePackAnchorItem extends BaseItem {
    public int serial;
    public int iconId;

    @JSONField(name = "Id")
    public int id;
    @JSONField(name = "ImgUrl")
    public String iconURL;
    @JSONField(name = "Title")
    public String title;
    /**
     * Kept as text and shown by the adapter exactly as received.
     */
    @JSONField(name = "UsageCount")
    public String playCount;
    @JSONField(name = "PackageCount")
    public int packageCount;
    public double size;
    public int length;

    public String packageAuthor;
    public boolean isFavorite;

    //是否已解锁
    public boolean isUnlocked;

    public VoicePackAnchorItem() {}
    /**
     * Fills only local fields and leaves id, iconURL and the counts at their defaults.
     */
    public VoicePackAnchorItem(int serial, int iconId, String title, double size, int length) {
        this.serial = serial;
        this.iconId = iconId;
        this.title = title;
        this.size = size;
        this.length = length;
    }

}
