package com.mivivel.business.dub.customized.wantcustoized;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A line an order asks dubbers to record.
 */
public class WantCustomizedVoiceItem {

    /**
     * Serialized by fastjson under the key "Title", with a capital T.
     */
    @JSONField(name = "Title")
    public String title;
}
