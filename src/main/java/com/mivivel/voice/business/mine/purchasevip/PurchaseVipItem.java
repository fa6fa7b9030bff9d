/*
 * Holds one recharge plan read from a JSON object, plus the isChecked flag that only the grid
 * uses.
 */
package com.mivivel.voice.business.mine.purchasevip;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVipItem {

    private String price;
    private int days;
    private int id;
    private String discountRank;
    private String name;
    private String rank;
    private String unit;
    private String unitSymbol;
    /**
     * Not read from JSON. PurchaseVipAdapter.updateCheckItem sets it.
     */
    public boolean isChecked = false;

    /**
     * A null object leaves every field at its default: null strings and zero ints. Keys are read
     * in order, so a missing or mistyped key stops parsing at that field. Earlier fields keep
     * their values, later ones stay default, and the exception is only printed.
     */
    public PurchaseVipItem(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            id = jsonObject.getInt("id");
            price = jsonObject.getString("cost");
            days = jsonObject.getInt("days");
            name = jsonObject.getString("nm");
            rank = jsonObject.getString("rk");
            discountRank = jsonObject.getString("drk");
            unit = jsonObject.getString("unit");
            unitSymbol = jsonObject.getString("symb");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
