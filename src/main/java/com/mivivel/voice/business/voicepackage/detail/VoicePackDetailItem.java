/*
 * Holds one voice clip of a package: fastjson fills id, title, source path and play time from the
 * JSON keys Id, Title, SourceUrl and PlayTime, while the serial and the favorite, play and expand
 * flags are set by app code. The activity keys the cached audio file by id, and the adapter keys
 * its send panel by serial.
 */
package com.mivivel.voice.business.voicepackage.detail;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.voice.base.BaseItem;

public class VoicePackDetailItem extends BaseItem implements Cloneable {

    @JSONField(name = "Id")
    public int id;

    @JSONField(name = "Title")
    public String title;

    @JSONField(name = "SourceUrl")
    public String url;

    /**
     * The adapter divides this by 60 to show minutes and the remainder.
     */
    @JSONField(name = "PlayTime")
    public int playTime;

    public int serial; //序号

    public boolean isFavorite;
    public String createDate; // 创建日期
    public boolean isPlay;
    public boolean isExpandable;

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public VoicePackDetailItem() {
    }

    public VoicePackDetailItem(int serial, int id, String title, String url, boolean isFavorite) {
        this.serial = serial;
        this.id = id;
        this.title = title;
        this.url = url;
        this.isFavorite = isFavorite;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow field copy, so the String fields are shared with the
        // original.
        return (VoicePackDetailItem) super.clone();
    }
}
