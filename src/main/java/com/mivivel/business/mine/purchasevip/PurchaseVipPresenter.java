/*
 * Loads the recharge options and payment methods from the server, caches them, then serves them by
 * position and builds display strings from them. requestPurchaseVipItems makes the network call
 * only while the option cache is empty. Both lists are filled only inside its success callback, so
 * the getters return null until that callback has run. getPriceTitle and getRank index the list
 * directly and expect it to be loaded and the position to be valid.
 */
package com.mivivel.business.mine.purchasevip;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVipPresenter implements BasePresenter {

    //充值项列表
    private ArrayList<PurchaseVipItem> items;
    //支付方式列表
    private ArrayList<String> paymentList;

    public void requestUserInfo(OnUpdateDataCallback callback) {

        // Passes the caller's onFinish straight to the network layer, so this presenter stores
        // none of the user info.
        NetWork.requestUserInfo(callback::onFinish);

    }

    public void requestPurchaseVipItems(OnUpdateDataCallback callback) {

        // Once options are cached, the caller is told at once and no request is sent.
        if (items != null && items.size() > 0) {
            callback.onFinish();
        } else {
            NetWork.requestWithToken("https://service.example/user/RechargeItem", "", new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem item) {

                    try {
                        // The response data is a JSON string with a "payment" array of strings and
                        // a "list" array of options. fastjson maps the list onto PurchaseVipItem
                        // through its @JSONField names.
                        JSONObject data = new JSONObject(item.getData());
                        JSONArray payment = data.getJSONArray("payment");

                        if (items == null) {
                            items = new ArrayList<>();
                        }

                        if (paymentList == null) {
                            paymentList = new ArrayList<>();
                        }
                        for (int i = 0; i < payment.length(); i++) {
                            paymentList.add(payment.getString(i));
                        }
                        List<PurchaseVipItem> list = JSON.parseArray(data.getString("list"), PurchaseVipItem.class);
                        if (list != null && list.size() > 0) {
                            items.addAll(list);
                        }
                        // Called only after both arrays parse. On a JSONException the stack trace
                        // is printed and the caller gets no callback.
                        callback.onFinish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailed(Exception e) {


                }
            });
        }
    }

    public PurchaseVipItem getPurchaseVipItem(int position) {
        // Returns null when nothing is loaded or the position is at or past the end of the list.
        if (items == null || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    public ArrayList<PurchaseVipItem> getPurchaseVipItems() {
        // An empty list is reported as null, so callers need to test only for null.
        if (items != null && items.size() > 0) {
            return items;
        } else {
            return null;
        }
    }


    public ArrayList<String> getPaymentList() {
        if (paymentList != null && paymentList.size() > 0) {
            return paymentList;
        } else {
            return null;
        }
    }


    /**
     * Days become a period by integer division by 30. For example, price "18" with 30 days gives 1
     * and "18元/月", 180 days gives 6 and "半年", and 365 days gives 12 and "年". 90 days gives 3 and
     * falls to "90天", as does any count under 30 days.
     */
    public String getPriceTitle(int position) {
        PurchaseVipItem item = items.get(position);
        String days;

        int dayCount = item.getDays();
        if (dayCount >= 30) {
            int count = dayCount / 30;

            switch (count) {
                case 1:
                    days = "月";
                    break;
                case 6:
                    days = "半年";
                    break;
                case 12:
                    days = "年";
                    break;
                default:
                    days = item.getDays() + "天";
            }
        } else {
            days = item.getDays() + "天";
        }
        // 人民币 is shown as 元. Any other unit is shown exactly as the server sent it.
        String unit = item.getUnit().equals("人民币") ? "元" : item.getUnit();


        String title = item.getPrice() + unit + "/" + days;
        return title;
    }

    public String getRank(int position) {
        PurchaseVipItem item = items.get(position);
        // A discount rank of "0" shows the plain rank. Any other value is put in front of the rank
        // with a space, as in "drk rk".
        if (item.getDiscountRank().equals("0")) {
            return item.getRank();
        } else {
            return item.getDiscountRank() + " " + item.getRank();
        }
    }

    /**
     * Returns the first option lasting exactly 365 days, or null.
     */
    public PurchaseVipItem getYearsRecharge() {
        if (items != null) {
            for (PurchaseVipItem item : items) {
                if (item.getDays() == 365) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first option lasting exactly 36500 days, or null.
     */
    public PurchaseVipItem getOneLifeRecharge() {
        if (items != null) {
            for (PurchaseVipItem item : items) {
                if (item.getDays() == 36500) {
                    return item;
                }
            }
        }
        return null;
    }
}
