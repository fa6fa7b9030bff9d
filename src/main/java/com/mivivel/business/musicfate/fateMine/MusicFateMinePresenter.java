/*
 * Requests one user's profile by id and passes the parsed UserInfoBean list to the Message target
 * with what 1.
 */
package com.mivivel.business.musicfate.fateMine;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.base.Message;
import com.mivivel.business.musicfate.detailbean.bean.UserInfoBean;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicFateMinePresenter implements BasePresenter {

    /**
     * 获取用户资料
     */
    public void getMusicFateUserInfo(String id, final Message msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("UserId", id);
        // The error code is not read. A message is sent only when the data parses into a list, and
        // nothing is sent when parsing fails or the request fails.
        NetWork.requestWithToken("https://voice-api.example/yinyu/userinfo", JSON.toJSONString(map),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        List<UserInfoBean> list = JSON.parseArray(item.getData(), UserInfoBean.class);
                        if (list != null) {
                            msg.what = 1;
                            msg.obj = list;
                            msg.handleMessageToTarget();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                    }
                });
    }
}
