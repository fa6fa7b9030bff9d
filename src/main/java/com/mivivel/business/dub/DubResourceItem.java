/*
 * Voice resource record that fastjson fills from the server: an id plus a list of voices, each
 * with a code name and an id.
 */
package com.mivivel.business.dub;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;

import java.util.List;

/**
 * 配音资源
 */

public class DubResourceItem extends BaseItem {

    @JSONField(name = "id")
    public int id;
    @JSONField(name = "Voice")
    public List<ResourceItem> resourceItems;

    public class ResourceItem extends BaseItem {

        @JSONField(name = "CodeName")
        public String codeName;
        @JSONField(name = "id")
        public int id;
    }



}
