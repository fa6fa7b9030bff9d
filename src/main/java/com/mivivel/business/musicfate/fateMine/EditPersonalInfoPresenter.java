/*
 * Sends profile edits and avatar uploads, and on a server success writes the accepted values into
 * AccountManager's cache so local state matches the server. Results go to the Message: what 2 for
 * saved profile fields, what 1 for a new avatar, and what -1 for a server error. A network failure
 * sends no message.
 */
package com.mivivel.business.musicfate.fateMine;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.HttpParams;
import com.mivivel.base.BaseItem;
import com.mivivel.base.Message;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EditPersonalInfoPresenter {

    /**
     * 更新用户个人资料
     */
    public void updateMusicFateUserInfo(final String nick_name, final int sex, final String birthday,
                                        final String constellation, final Message msg) {
        // Body keys Name, Sex, Birthday and Constellation carry the edited values as given.
        Map<String, Object> map = new HashMap<>();
        map.put("Name", nick_name);
        map.put("Sex", sex);
        map.put("Birthday", birthday);
        map.put("Constellation", constellation);
        NetWork.requestWithToken("https://voice-api.example/yinyu/update-userinfo", JSON.toJSONString(map),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        if (item.getError() == 0) {
                            msg.what = 2;
                            // The cache is written only when the error code is 0, so a rejected
                            // edit leaves the cached profile unchanged.
                            AccountManager.setUserName(nick_name);
                            AccountManager.setBirth(birthday);
                            AccountManager.setConstellation(constellation);
                            AccountManager.setGender(sex);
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

    /**
     * 用户个人信息头像上传
     */
    public void updateUserHeader(String iconPath, final Message msg) {
        HttpParams params = new HttpParams();
        // The image at iconPath is sent as the multipart field "file".
        params.put("file", new File(iconPath));
        NetWork.requestFileWithToken("https://voice-api.example/yinyu/upload-userheader", params, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                if (item.getError() == 0) {
                    msg.what = 1;
                    // The response data string is stored as the new avatar value.
                    AccountManager.setAvatar(item.getData());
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
