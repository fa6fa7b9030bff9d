/*
 * Holds one voice entry as parsed by fastjson, with id, title, url and playTime mapped from the
 * capitalized keys Id, Title, SourceUrl and PlayTime. serial, isFavorite and isPlay are set
 * locally and drive the list adapters.
 */
package com.mivivel.business.voicepackage.detail;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;

public class VoicePackDetailItem extends BaseItem implements Cloneable {

    public String createDate;
    @JSONField(name = "Id")
    public int id;
    public int serial;
    @JSONField(name = "Title")
    public String title;
    @JSONField(name = "SourceUrl")
    public String url;
    public boolean isFavorite;
    public boolean isExpandable;
    public boolean isPlay;
    @JSONField(name = "PlayTime")
    public int playTime;

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public VoicePackDetailItem() {
    }

    public VoicePackDetailItem(int serial, int id, String title, String url, boolean isFavorite, int time) {
        this.serial = serial;
        this.id = id;
        this.title = title;
        this.url = url;
        this.isFavorite = isFavorite;
        playTime = time;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy: both copies share the same String references.
        return super.clone();
    }
}
