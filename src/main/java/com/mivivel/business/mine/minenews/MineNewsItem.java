/*
 * Holds one notice. fastjson maps the server's JSON keys onto these fields, and some names differ:
 * PackageId fills vpId, Message fills tips, Title fills vpName.
 */
package com.mivivel.business.mine.minenews;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;

public class MineNewsItem extends BaseItem {

    @JSONField(name = "PackageId")
    public int vpId;
    @JSONField(name = "Id")
    public int id;
    @JSONField(name = "Status")
    public int status;
    @JSONField(name = "Message")
    public String tips;
    @JSONField(name = "Title")
    public String vpName;
    @JSONField(name = "ImgUrl")
    public String imgUrl;
}
