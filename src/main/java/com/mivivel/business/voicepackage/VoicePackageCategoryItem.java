package com.mivivel.business.voicepackage;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A voice-package category, as /voice/category lists it.
 */
public class VoicePackageCategoryItem {

    /**
     * The names match the server's capitalised JSON keys.
     */
    @JSONField(name = "Id")
    public int id;
    @JSONField(name = "Title")
    public String title;
}
