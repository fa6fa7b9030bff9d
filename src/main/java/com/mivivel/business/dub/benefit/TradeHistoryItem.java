/*
 * Holds one trade history record parsed by fastjson, mapping the JSON keys Id, CostType, Cost,
 * Balance, Name and CreateTime onto public fields that the adapter reads.
 */
package com.mivivel.business.dub.benefit;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;

public class TradeHistoryItem extends BaseItem {

    @JSONField(name = "Id")
    public int id;
    @JSONField(name = "CostType")
    public int type;
    @JSONField(name = "Cost")
    public int num;
    @JSONField(name = "Balance")
    public int balance;
    @JSONField(name = "Name")
    public String name;
    @JSONField(name = "CreateTime")
    public String time;
}
