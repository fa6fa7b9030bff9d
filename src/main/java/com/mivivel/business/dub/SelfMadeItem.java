/*
 * Self-made voice package record that fastjson fills from the server, plus voiceItems and serial,
 * which carry no server field name and are set in code.
 */
package com.mivivel.business.dub;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;

import java.util.List;

/**
 * 自制配音
 */
public class SelfMadeItem extends BaseItem {

    @JSONField(name = "Id")
    public int id;
    @JSONField(name = "LastId")
    public int lastId;
    @JSONField(name = "Status")
    public int status;
    @JSONField(name = "Title")
    public String title;
    @JSONField(name = "ImgUrl")
    public String picPath;
    @JSONField(name = "CategoryId")
    public int categoryId;
    @JSONField(name = "PackageCount")
    public int packageCount;
    public List<MadeVoiceItem> voiceItems;
    public int serial;

    public SelfMadeItem() {
    }

    /**
     * Sets only the title and the voice list; the other fields keep their defaults.
     */
    public SelfMadeItem(int id, String title, List<MadeVoiceItem> voiceItems) {
        this.title = title;
        this.voiceItems = voiceItems;
    }
}
