/*
 * Holds one recharge option: price, length in days, name, rank, discount rank, currency unit and
 * symbol, discount text, plus a UI selection flag. It can be filled three ways: by fastjson
 * through the short keys in the @JSONField annotations, by the four-argument constructor, or by
 * the org.json constructor, which reads those same keys. The currency unit and symbol start as 人民币
 * and ¥ and keep those values unless a source overwrites them.
 */
package com.mivivel.business.mine.purchasevip;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值项
 */
public class PurchaseVipItem extends BaseJson {
    @JSONField(name = "id")
    private int id;                 //id
    /**
     * The price is kept as the raw "cost" string and is never parsed to a number, so display code
     * joins it to text as it arrives.
     */
    @JSONField(name = "cost")
    private String price;         //价格
    @JSONField(name = "days")
    private int days;             //天数
    @JSONField(name = "nm")
    private String name;            //名称
    @JSONField(name = "rk")
    private String rank;            //档次，等级
    @JSONField(name = "drk")
    private String discountRank;        //优惠等级
    @JSONField(name = "unit")
    private String unit = "人民币";   //货币单位, 默认：人民币
    @JSONField(name = "symb")
    private String unitSymbol = "¥"; //货币单位符号, 默认：¥
    @JSONField(name = "yhsm")
    private String discountDesc;

    //是否选中
    public boolean isChecked = false;


    public PurchaseVipItem() {
    }

    /**
     * Builds an item without JSON. Days, rank, discount rank and discount text keep their defaults
     * of 0 or null, and unit stays 人民币.
     */
    public PurchaseVipItem(String unitSymbol, int id, String name, String price) {
        this.unitSymbol = unitSymbol;
        this.id = id;
        this.name = name;
        this.price = price;
    }

    /**
     * A null object leaves every field at its default.
     */
    public PurchaseVipItem(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Keys are read in order. A missing or mistyped key throws JSONException at that step, so
        // the fields already read keep their values and all later ones keep their defaults. For
        // example, a missing "rk" leaves rank, discountRank and discountDesc null, and unit and
        // unitSymbol at 人民币 and ¥.
        try {
            id = jsonObject.getInt("id");
            price = jsonObject.getString("cost");
            days = jsonObject.getInt("days");
            name = jsonObject.getString("nm");
            rank = jsonObject.getString("rk");
            discountRank = jsonObject.getString("drk");
            unit = jsonObject.getString("unit");
            unitSymbol = jsonObject.getString("symb");
            discountDesc = jsonObject.getString("yhsm");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setDiscountRank(String discountRank) {
        this.discountRank = discountRank;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnitSymbol(String unitSymbol) {
        this.unitSymbol = unitSymbol;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public void setDiscountDesc(String discountDesc) {
        this.discountDesc = discountDesc;
    }

    public String getPrice() {
        return price;
    }

    public int getDays() {
        return days;
    }

    public int getId() {
        return id;
    }

    public String getDiscountRank() {
        return discountRank;
    }

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitSymbol() {
        return unitSymbol;
    }
}
