/*
 * Wraps a JSON list of voice entries. updateSerial numbers them 1 to n in list order, so the first
 * entry gets serial 1, which the adapters use to match rows.
 */
package com.mivivel.business.voicepackage.detail;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;

import java.util.ArrayList;

public class VoicePackDetailListItem extends BaseItem {

    @JSONField(name = "lid")
    public int lid;
    @JSONField(name = "content")
    public ArrayList<VoicePackDetailItem> list;

    public void updateSerial(){
        for(int i = 0; i < list.size(); i ++){
            VoicePackDetailItem item = list.get(i);
            item.serial = i + 1;
        }
    }
}
