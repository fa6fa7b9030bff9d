/*
 * Fetches the works detail list with the account token and keeps it for the activity to read
 * through getWorksDetailItems after the callback fires.
 */
package com.mivivel.business.dub.selfmade.worksdetail;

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

public class WorksDetailPresenter implements BasePresenter {
    private List<WorksDetailItem> worksDetailItems;

    public void requestWorksDetail(final OnUpdateDataCallback callback){
        Map<String, Object> params = new HashMap<>();
        // LastId 0 is the only parameter sent.
        params.put("LastId",0);
        NetWork.requestWithToken("https://api.example/voice/homemade/voicepackage-view-cost",
                JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                List<WorksDetailItem> worksDetailItemList = JSONArray.parseArray(data.getData(), WorksDetailItem.class);
                // A null parse leaves any earlier list in place.
                if (worksDetailItemList != null){
                    worksDetailItems = worksDetailItemList;
                }
                // The callback runs on success and on failure alike, so the caller has to check
                // the stored list rather than assume data arrived.
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception exception) {
                // A failure whose message is exactly "401" clears the saved account data before
                // the callback runs.
                if (String.valueOf(401).equals(exception.getMessage())){
                    AccountManager.resetAccountData(null);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    public List<WorksDetailItem> getWorksDetailItems(){
        // Returns null when no list has been stored yet.
        if (this.worksDetailItems == null){
            return null;
        }
        return this.worksDetailItems;
    }
}
