/*
 * Dub order record that fastjson fills from the server fields named in each @JSONField; serial and
 * voiceTitleItems have no server name.
 */
package com.mivivel.business.dub;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;
import com.mivivel.business.dub.customized.wantcustoized.WantCustomizedVoiceItem;

import java.util.List;

/**
 * 配音大厅，订单类型
 */
public class DubOrderItem extends BaseItem {

    @JSONField(name = "CategoryId")
    public String categoryId;

    @JSONField(name = "Title")
    public String orderVoicePackage;

    /**
     * Kept as text; DubOrderAdapter parses it as a float and truncates it for display.
     */
    @JSONField(name = "Cost")
    public String orderPrice;

    @JSONField(name = "Id")
    public int vpId;

    @JSONField(name = "Content")
    public String orderRequire;

    @JSONField(name = "ImgUrl")
    public String orderImgUrl;

    @JSONField(name = "Status")
    public int status;//0未支付  1已支付

    public int serial;
    public List<WantCustomizedVoiceItem>voiceTitleItems;
}
