/*
 * Files a complaint about a voice post by sending its VoiceId and the text as JSON. When the
 * server's error code is 0 it sets the passed Message's what to 1, otherwise to -1, and dispatches
 * the message to its target. If the request fails, the message is never sent.
 */
package com.mivivel.business.musicfate;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.base.Message;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.HashMap;
import java.util.Map;

public class MusicFateReportPresenter {
    public void requestFateReport(int voiceId, String content, final Message msg){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("VoiceId", voiceId);
        map.put("Content", content);
        String cmstomer = JSON.toJSONString(map);
        NetWork.requestWithToken("https://api.sample-app.example/yinyu/complaint", cmstomer, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                if (item.getError() == 0){
                    msg.what = 1;
                } else {
                    msg.what = -1;
                }
                msg.handleMessageToTarget();
            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }
}
