package com.mivivel.business.voicepackage;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A voice-package category, as /voice/category lists it.
 */
public class VoicePackageCategoryItem implements Serializable {

    @JSONField(name = "Id")
    public int id;
    @JSONField(name = "Title")
    public String title;
}
