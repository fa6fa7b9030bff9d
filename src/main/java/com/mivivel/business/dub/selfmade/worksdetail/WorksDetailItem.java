/*
 * Holds one works detail entry as parsed by fastjson, whose JSONField names map the server's keys
 * onto these fields.
 */
package com.mivivel.business.dub.selfmade.worksdetail;

import com.alibaba.fastjson.annotation.JSONField;

public class WorksDetailItem {

    @JSONField(name = "Views")
    public String flowNum;
    @JSONField(name = "Cost")
    public String diamondNum;
    @JSONField(name = "ImgUrl")
    public String imgUrl;
    @JSONField(name = "Title")
    public String name;
    @JSONField(name = "Id")
    public int id;
}
