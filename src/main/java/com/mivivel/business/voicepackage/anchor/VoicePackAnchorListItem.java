package com.mivivel.business.voicepackage.anchor;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * A page of one category's anchors; lid is where the next page starts.
 */
public class VoicePackAnchorListItem {

    @JSONField(name = "lid")
    public int lid;
    @JSONField(name = "list")
    public ArrayList<VoicePackAnchorItem> list;

    /**
     * Numbers the anchors 1 to n in list order.
     */
    public void updateSerial() {
        // The list must be set. Serials start at 1: three anchors get 1, 2, 3; call again after
        // the list changes.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).serial = i + 1;
        }
    }
}
