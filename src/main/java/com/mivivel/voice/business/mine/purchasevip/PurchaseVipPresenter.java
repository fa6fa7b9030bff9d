/*
 * Fetches and caches recharge plans and formats plan labels. requestPurchaseVipItems calls back at
 * once when the cache is non-empty. Otherwise it requests the plan list, appends each parsed entry
 * and then calls back, but only after a successful response with valid JSON. getPurchaseVipItems
 * returns the cached list object itself, so the activity's grid positions match the indexes used
 * in the lookups here. requestUserInfo only passes on the completion of the user-info request.
 */
package com.mivivel.voice.business.mine.purchasevip;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVipPresenter implements BasePresenter {

    private ArrayList<PurchaseVipItem> items;

    public void requestUserInfo(final OnUpdateDataCallback callback){
        // The callback runs when the network layer signals completion.
        NetWork.requestUserInfo(callback::onFinish);
    }

    public void requestPurchaseVipItems(final OnUpdateDataCallback callback) {
        if (items != null && items.size() > 0) {
            callback.onFinish();
        } else {

            // The response data must be a JSON object with a "list" array. Each element becomes a
            // PurchaseVipItem.
            NetWork.requestWithToken("https://api.example/user/RechargeItem", "", new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem baseItem) {
                    try {
                        JSONObject jsonData = new JSONObject(baseItem.getData());
                        JSONArray list = jsonData.getJSONArray("list");
                        // Parsed entries are appended to any existing list.
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        for (int i = 0; i < list.length(); i++) {
                            PurchaseVipItem item = new PurchaseVipItem(list.getJSONObject(i));
                            items.add(item);
                        }
                        callback.onFinish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed request never reaches the callback, so the caller is not told.
                @Override
                public void onFailed(Exception e) {
                }
            });
        }
    }

    public PurchaseVipItem getPurchaseVipItem(int position) {
        // Returns null for an index at or past the end of the list.
        if (position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    /**
     * Returns the cached list itself, or null when it holds no plans.
     */
    public ArrayList<PurchaseVipItem> getPurchaseVipItems() {
        if (items.size() > 0) {
            return items;
        }
        return null;
    }

    /**
     * Builds price, unit, "/" and a period label. Whole months are days/30, and 1, 6 or 12 months
     * get named labels. For example, price "30", unit "人民币" and 30 days give "30元/月". 45 days also
     * gives the month label, because 45/30 = 1. 90 days gives 3 months and falls back to "90天".
     * Under 30 days the day count is always used.
     */
    public String getPriceTitle(int position) {
        PurchaseVipItem item = items.get(position);
        String priceTitle;
        int month = item.getDays() / 30;
        String monthTitle = "";
        if (item.getDays() >= 30) {
            switch (month) {
                case 1: {
                    monthTitle = "月";
                    break;
                }
                case 6: {
                    monthTitle = "半年";
                    break;
                }
                case 12: {
                    monthTitle = "年";
                    break;
                }
                default: {
                    monthTitle = item.getDays() + "天";
                    break;
                }
            }
        } else {
            monthTitle = item.getDays() + "天";
        }

        // Only this exact unit string is replaced with "元". Any other unit is kept as given.
        String unit = item.getUnit().equals("人民币") ? "元" : item.getUnit();

        priceTitle = item.getPrice() + unit + "/" + monthTitle;

        return priceTitle;
    }

    /**
     * A discount rank of "0" returns the rank alone. Any other value is put in front of the rank
     * with a space, for example "8折 rk".
     */
    public String getRank(int position) {
        PurchaseVipItem item = items.get(position);
        String rank = item.getRank();
        String rankTitle;
        if (item.getDiscountRank().equals("0")) {
            rankTitle = rank;
        } else {
            rankTitle = item.getDiscountRank() + " " + rank;
        }
        return rankTitle;
    }


}
