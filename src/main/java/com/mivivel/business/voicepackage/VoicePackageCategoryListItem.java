package com.mivivel.business.voicepackage;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * A page of categories; lid is where the next page starts.
 */
public class VoicePackageCategoryListItem {

    @JSONField(name = "lid")
    public int lid;
    /**
     * Null when the JSON has no list key.
     */
    @JSONField(name = "list")
    public ArrayList<VoicePackageCategoryItem> list;
}
