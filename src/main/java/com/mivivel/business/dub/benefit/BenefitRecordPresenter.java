/*
 * Fetches two kinds of account records, earnings and cash-outs, each through an authenticated
 * request starting at LastId 0, and keeps each parsed list for the caller to read. Each request
 * method calls the callback's onFinish whether the request succeeds or fails. The caller then
 * reads the matching getter, which returns null if no list has been stored. A failure whose
 * message is "401" resets the account data before onFinish runs.
 */
package com.mivivel.business.dub.benefit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BenefitRecordPresenter implements BasePresenter {

    /**
     * Each stays null until its request parses a list; a later failed or unparsable response keeps
     * the list stored before.
     */
    private List<TradeHistoryItem> benefitRecordItems, cashOutRecordItems;

    public void requestBenefit(OnUpdateDataCallback callback) {
        Map<String, Object> param = new HashMap<>();
        // LastId 0 asks for records from the start; no later page is requested here.
        param.put("LastId",0);
        NetWork.requestWithToken("https://api.example/voice/homemade/voicepackage-cost", JSON.toJSONString(param), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                // The data field is parsed as a JSON array of TradeHistoryItem; a null result
                // leaves the stored list unchanged.
                List<TradeHistoryItem> listItem = JSONArray.parseArray(baseItem.getData(), TradeHistoryItem.class);
                if (listItem != null)
                    benefitRecordItems = listItem;
                // A null callback is allowed; the result is still stored for the getter.
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                // A message of exactly "401", the HTTP unauthorized status, clears the account
                // data; any other failure leaves it alone.
                if (String.valueOf(401).equals(e.getMessage()))
                    AccountManager.resetAccountData(null);
                if (callback != null)
                    callback.onFinish();
            }
        });
    }

    public void requestCashOut(OnUpdateDataCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("LastId",0);
        NetWork.requestWithToken("https://api.example/voice/extract-record", JSON.toJSONString(param), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                List<TradeHistoryItem> listItem = JSONArray.parseArray(baseItem.getData(), TradeHistoryItem.class);
                if (listItem != null)
                    cashOutRecordItems = listItem;
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage()))
                    AccountManager.resetAccountData(null);
                if (callback != null)
                    callback.onFinish();
            }
        });
    }

    /**
     * Returns the stored list or null, never an empty placeholder.
     */
    public List<TradeHistoryItem> getBenefitRecordItems() {
        if (benefitRecordItems != null)
            return benefitRecordItems;
        else
            return null;
    }

    public List<TradeHistoryItem> getCashOutRecordItems() {
        if (cashOutRecordItems != null)
            return cashOutRecordItems;
        else
            return null;
    }

}
