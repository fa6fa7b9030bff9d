/*
 * Self-made voice clip record that fastjson fills from the server; the title-only constructor
 * builds an entry in code without server data.
 */
package com.mivivel.business.dub;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;

/**
 * 自制配音
 */

public class MadeVoiceItem extends BaseItem {

    @JSONField(name = "Id")
    public int id;
    @JSONField(name = "CodeName")
    public String codeName;
    @JSONField(name = "FileSize")
    public int fileSize;
    @JSONField(name = "Title")
    public String title;
    /**
     * Starts at 4, so an item built without a Status value holds 4.
     */
    @JSONField(name = "Status")
    public int status=4;
    @JSONField(name = "SourceUrl")
    public String sourceUrl;
    @JSONField(name = "PlayTime")
    public String playTime;

    public int times;

    public MadeVoiceItem() {}

    public MadeVoiceItem(String title){
        this.title = title;
    }
}
