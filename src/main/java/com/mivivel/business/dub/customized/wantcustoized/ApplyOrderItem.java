/*
 * Holds an applied order mapped from server JSON by the fastjson names, and also serves as the
 * record saved to favorites. The four-argument constructor fills only id, user id, title and
 * clips; every other field keeps its default.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;
import com.mivivel.business.dub.MadeVoiceItem;

import java.util.List;

public class ApplyOrderItem extends BaseItem {

    @JSONField(name = "Id")
    public int id;
    @JSONField(name = "UserId")
    public int userId;
    @JSONField(name = "PackageId")
    public int vpId;
    @JSONField(name = "ImgUrl")
    public String imgUrl;
    @JSONField(name = "Title")
    public String orderVpName;
    @JSONField(name = "ExpiredTime")
    public String expiredTime;
    /**
     * ApplyOrderDetailActivity treats 1 as downloadable and anything else as listen-only.
     */
    @JSONField(name = "Status")
    public int status;
    @JSONField(name = "Expired")
    public boolean isExpired;
    /**
     * Has no JSON name; it is filled by the constructor when a downloaded order is saved.
     */
    public List<MadeVoiceItem> voiceItems;
    public int serial;

    public ApplyOrderItem() {
    }

    public ApplyOrderItem(int id, int userId, String orderVpName, List<MadeVoiceItem> voiceItems) {
        this.id = id;
        this.userId = userId;
        this.orderVpName = orderVpName;
        this.voiceItems = voiceItems;
    }
}
