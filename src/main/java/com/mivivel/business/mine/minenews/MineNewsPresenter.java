/*
 * Fetches the notice list with a token-carrying request, parses the response's data string into
 * MineNewsItem objects and keeps them for getNewsItems. The callback's onFinish runs after both
 * success and failure, so the caller always learns that the request is over. A failed or
 * unparsable request leaves any earlier list in place.
 */
package com.mivivel.business.mine.minenews;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineNewsPresenter implements BasePresenter {

    /**
     * Null until a response has parsed to a non-null list; later null parses do not clear it.
     */
    private List<MineNewsItem> newsItems;

    public void requestMineNews(final OnUpdateDataCallback callback) {
        Map<String, Object> data = new HashMap<>();
        // The request body is the JSON object {"LastId":0}.
        data.put("LastId", 0);
        NetWork.requestWithToken("https://api.voice-service.example/voice/notice", JSON.toJSONString(data), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                // parseArray reads the data string carried in the response's base item; a null
                // result keeps the previous list.
                List<MineNewsItem> items = JSONArray.parseArray(data.getData(), MineNewsItem.class);
                if (items != null) {
                    newsItems = items;
                }
                // The callback is null-checked, so the request can be sent without one.
                if (callback != null) callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                // A failure whose message is the 401 status code clears the stored account; a null
                // message does not match and is passed over.
                if (String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED).equals(e.getMessage())) {
                    // Clears the stored account data when the failure's message equals "401".
                    AccountManager.resetAccountData(null);
                }
                if (callback != null) callback.onFinish();
            }
        });
    }

    /**
     * Returns the stored list, or null if none has been parsed yet.
     */
    public List<MineNewsItem> getNewsItems() {
        if (newsItems != null) {
            return newsItems;
        } else {
            return null;
        }
    }
}
