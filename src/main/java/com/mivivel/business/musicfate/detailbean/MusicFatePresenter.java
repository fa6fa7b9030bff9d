/*
 * Loads a paged list of voice posts and fills it in through a chain of requests:
 * requestFateVoices, then requestUserInfo for author profiles, then requestAppreciates for like
 * status. Each step starts the next from its success callback, and only the last step hands the
 * list to the Message target. The field lastId is the paging cursor shared across calls: each
 * parsed page stores the server's LastId, and resetLastId starts again from the first page. The
 * other methods report behaviors, list and send gifts, check the own profile before an action, and
 * resolve a chat account. Methods that take a Message report through its what/obj/objs/str fields
 * and then call handleMessageToTarget.
 */
package com.mivivel.business.musicfate.detailbean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.base.BaseItem;
import com.mivivel.base.Message;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.musicfate.detailbean.bean.MusicFateBean;
import com.mivivel.business.musicfate.detailbean.bean.UserInfoBean;
import com.mivivel.business.musicfate.gift.GiftBean;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.imui.common.ChatManager;
import com.mivivel.imui.common.YinyuNet;
import com.mivivel.imui.common.helper.IMHelper;
import com.mivivel.imui.mvvm.model.entity.UserBean;
import com.mivivel.net.NetWork;
import com.mivivel.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicFatePresenter {

    /**
     * Paging cursor sent as LastId. It is only overwritten inside requestFateVoices, and only
     * after a page whose List field parses, so the next call continues after that page.
     */
    public int lastId = 0; // 上次获取音遇列表的id标识，首次为0

    /**
     * Makes the next requestFateVoices ask for the first page again, sending LastId 0.
     */
    public void resetLastId() {
        lastId = 0;
    }

    /**
     * 获取音遇列表
     */
    public void requestFateVoices(final Message msg) {
        // The request body carries the current cursor plus the Sex filter read from the stored
        // settings.
        Map<String, Object> map = new HashMap<>();
        map.put("LastId", lastId);
        map.put("Sex", PreferencesUtil.getMusicFateSettingFilters());

        NetWork.requestWithToken("https://voice-api.example/yinyu/voices",
                JSON.toJSONString(map), new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        // A non-zero error code sends what -3 at once and ends the chain. If the
                        // List field does not parse, lastId stays as it was and no message is
                        // sent.
                        if (item.getError() == 0) {
                            JSONObject object = JSON.parseObject(item.getData());
                            List<MusicFateBean> list = JSON.parseArray(object.getString("List"), MusicFateBean.class);
                            if (list != null) {
                                // The cursor advances here, before the profile and like requests
                                // run, so a later failure in the chain still leaves lastId
                                // pointing past this page.
                                lastId = Integer.valueOf(object.getString("LastId"));
                                // The same Message is passed down the chain and is only delivered
                                // by a later step.
                                requestUserInfo(list, msg);
                            }
                        } else {
                            msg.what = -3;
                            msg.handleMessageToTarget();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                    }
                });
    }

    /**
     * 音遇助手资料初始化
     */
    public void initInfo() {
        // The init call is skipped once the account flag is set. The flag is set only in the
        // success callback, so a failed call is tried again on the next invocation.
        if (AccountManager.hasFateInfoInit()) {
            return;
        }
        NetWork.requestWithToken("https://voice-api.example/yinyu/userinit",
                "", new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        AccountManager.finishFateInfoInit();
                    }

                    @Override
                    public void onFailed(Exception e) {
                    }
                });


    }

    /**
     * 获取音遇列表中用户的头像昵称等信息
     */
    public void requestUserInfo(final List<MusicFateBean> list, final Message msg) {

        // Collects distinct author ids as strings. For example, posts by users 5, 5 and 8 give
        // ["5", "8"], so each profile is requested once.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String id = String.valueOf(list.get(i).userId);
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }

        NetWork.requestFateUserInfo(ids, new TaskCallback<List<UserInfoBean>>() {
            @Override
            public void onSuccess(List<UserInfoBean> userInfoBeans) {

                // Attaches profiles by matching userId. Several posts by one author all receive
                // the same profile object, and a post with no matching profile keeps its
                // userInfoBean unchanged.
                for (int i = 0; i < list.size(); i++) {
                    MusicFateBean bean = list.get(i);
                    for (int j = 0; j < userInfoBeans.size(); j++) {
                        UserInfoBean infoBean = userInfoBeans.get(j);
                        if (bean.userId == infoBean.userId) {
                            bean.userInfoBean = infoBean;
                        }
                    }
                }
                // The chain continues to the like lookup even if some posts got no profile. A
                // failed profile request sends what -2 and the likes are never requested.
                requestAppreciates(list, msg);
            }

            @Override
            public void onFailed(Exception e) {
                msg.what = -2;
                msg.handleMessageToTarget();
            }
        });
    }

    /**
     * 获取音遇列表点赞情况
     */
    public void requestAppreciates(final List<MusicFateBean> list, final Message msg) {
        // One VoiceId entry is sent per post, using the post id rather than the author id, and the
        // list is not deduplicated.
        Map<String, Object> map = new HashMap<>();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String iid = String.valueOf(list.get(i).id);
            ids.add(iid);
        }
        map.put("VoiceId", ids);

        NetWork.requestWithToken("https://voice-api.example/yinyu/love-voice",
                JSON.toJSONString(map), new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        if (item.getError() == 0) {
                            if (item.getData() != null) {
                                // The data is read as a map from post id string to like status.
                                // For example, {"12":1,"15":0} sets isAppreciate only on post 12,
                                // and posts missing from the map stay unchanged.
                                Map requestmap = (Map) JSON.parseObject(item.getData(), Map.class);
                                if (requestmap.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        MusicFateBean bean = list.get(i);
                                        // 点赞状态以int返回，1表示已点赞
                                        if (requestmap.containsKey(String.valueOf(bean.id)) &&
                                                ((Integer) requestmap.get(String.valueOf(bean.id))) == 1) {
                                            bean.isAppreciate = true;
                                        }
                                    }
                                }
                            }
                            // When the error code is 0, the list is always delivered with what 2,
                            // even if the data is null or the map is empty.
                            msg.what = 2;
                            msg.obj = list;

                        } else {
                            msg.what = -3;
                        }
                        msg.handleMessageToTarget();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // A network failure still delivers the list with what 2, just without like
                        // flags, so the page can be shown.
                        msg.what = 2;
                        msg.obj = list;
                        msg.handleMessageToTarget();
                    }
                });
    }

    /**
     * 获取用户资料
     */
    public void requestUserInfo(int id, TaskCallback<List<UserInfoBean>> callback) {
        // Wraps the single id in a list so the batch lookup can be reused. hasInitUserInfo reads
        // element 0 of the result.
        List<String> ids = new ArrayList<>();
        ids.add(String.valueOf(id));
        NetWork.requestFateUserInfo(ids, callback);
    }

    /**
     * 上报用户行为
     *
     * @param uid          作品id
     * @param behaviorType 行为类型
     */
    public void uploadUserBehavior(int uid, final int behaviorType, int byId, final int position,
                                   String key, final Message msg) {
        // Body fields: the work id, the behavior type, the user the behavior is aimed at, and the
        // caller-supplied DataKey.
        Map<String, Object> map = new HashMap<>();
        map.put("ResourceId", uid);
        map.put("DoingType", behaviorType);
        map.put("ToUser", byId);
        map.put("DataKey", key);
        NetWork.requestWithToken("https://voice-api.example/yinyu/user-doing",
                JSON.toJSONString(map), new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        // Success returns what 1 with objs holding [behaviorType, position], so
                        // the handler can tell which item and which action the result belongs to.
                        // A server error gives what -2 with the server message, and a network
                        // failure gives what -1.
                        if (item.getError() == 0) {
                            msg.what = 1;
                            msg.objs = new Object[]{behaviorType, position};
                        } else {
                            msg.what = -2;
                            msg.str = item.getMessage();
                        }
                        msg.handleMessageToTarget();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        msg.what = -1;
                        msg.handleMessageToTarget();
                    }
                });
    }

    /**
     * 获取礼物列表
     */
    public void requestGiftList(final MusicFateBean musicFateBean, final Message msg) {
        // The map stays empty, so the request body is the JSON text {}.
        Map<String, Object> map = new HashMap<>();
        NetWork.requestWithToken("https://voice-api.example/yinyu/gifts",
                JSON.toJSONString(map), new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        if (item.getError() == 0) {
                            List<GiftBean> giftlist = JSON.parseArray(item.getData(), GiftBean.class);
                            // If the error code is 0 but the gift list is null or empty, what and
                            // objs are not set here, and the message goes out with whatever values
                            // it already held.
                            if (giftlist != null && giftlist.size() > 0) {
                                msg.what = 3;
                                msg.objs = new Object[]{giftlist, musicFateBean};
                            }
                        } else {
                            msg.what = -2;
                            msg.str = item.getMessage();
                        }
                        msg.handleMessageToTarget();
                    }

                    @Override
                    public void onFailed(Exception e) {
                    }
                });
    }

    /**
     * 送礼物
     *
     * @param giftBean 礼物信息
     * @param toUserId 接收礼物的用户id
     * @param voiceId  作品id
     */
    public void requestSendGift(final GiftBean giftBean, int toUserId, String key, final int voiceId, final Message msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("GiftId", giftBean.id);
        map.put("ToUser", toUserId);
        map.put("VoiceId", voiceId);
        map.put("DataKey", key);
        NetWork.requestWithToken("https://voice-api.example/yinyu/send-gift",
                JSON.toJSONString(map), new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        // Success returns what 4 with the GiftBean that was sent. A server error
                        // gives -2 with the message, and a network failure gives -1.
                        if (item.getError() == 0) {
                            msg.what = 4;
                            msg.obj = giftBean;
                        } else {
                            msg.what = -2;
                            msg.str = item.getMessage();
                        }
                        msg.handleMessageToTarget();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        msg.what = -1;
                        msg.handleMessageToTarget();
                    }
                });
    }

    // 检查用户资料是否填写，是否有昵称头像等 调取用户资料
    public void hasInitUserInfo(final int eventType, final Message msg) {
        // An update status of 0 triggers a fetch of the own profile before the event goes out. Any
        // other value sends eventType at once.
        if (AccountManager.getUpdateStatus() == 0) {
            requestUserInfo(Integer.parseInt(AccountManager.getId()), new TaskCallback<List<UserInfoBean>>() {
                @Override
                public void onSuccess(List<UserInfoBean> userInfoBeans) {
                    // Only the first returned profile is used, since exactly one id was requested.
                    UserInfoBean userInfo = userInfoBeans.get(0);
                    // With no avatar, the reply is what 6 carrying the fetched profile, and
                    // eventType is not sent.
                    if (userInfo.userHeader == null || userInfo.userHeader.isEmpty()) {
                        msg.what = 6;
                        msg.obj = userInfo;
                    } else {
                        // The display line joins the birthday field, "岁 " and the constellation.
                        // For example, birthday "24" and constellation "Leo" give "24岁 Leo".
                        String personal_info = userInfo.birthday + "岁 " + userInfo.constellation;
                        AccountManager.setGender(userInfo.sex);
                        AccountManager.setAvatar(userInfo.userHeader);
                        AccountManager.setUserName(userInfo.userName);
                        AccountManager.setBirth(userInfo.birthday);
                        AccountManager.setConstellation(userInfo.constellation);
                        // Caching the server's updateStatus means that once it is non-zero, later
                        // calls skip this fetch and go straight to eventType.
                        AccountManager.setUpdateStatus(userInfo.updateStatus);
                        IMHelper.getInstance().updateOwnUserInfo(userInfo.userName,
                                userInfo.userHeader, personal_info,
                                userInfo.sex == 0 ? 1 : 2);
                        msg.what = eventType;
                    }
                    msg.handleMessageToTarget();
                }

                @Override
                public void onFailed(Exception e) {
                    // On a failed profile fetch, the exception message is passed in str alongside
                    // what -2.
                    msg.what = -2;
                    msg.str = e.getMessage();
                    msg.handleMessageToTarget();
                }
            });
        } else {
            msg.what = eventType;
            msg.handleMessageToTarget();
        }
    }

    /**
     * 获取音遇聊天的用户账号
     */
    public void requestChatAccount(final MusicFateBean bean, final Message msg) {
        // The own account id is compared with the author id as strings. Messaging oneself is
        // rejected with what -2 before any chat request is made.
        if (AccountManager.getId().equals(String.valueOf(bean.userId))) {
            msg.what = -2;
            msg.str = "不能给自己发消息";
            msg.handleMessageToTarget();
            return;
        }
        ChatManager.getInstance().requestChatAccount(String.valueOf(bean.userId),new YinyuNet.OnCompleted() {
            @Override
            public void onError(int code, String error) {
                msg.what = -2;
                msg.str = error;
                msg.handleMessageToTarget();
            }

            @Override
            public void onSuccess(int code, String account) {
                // Refreshes the own IM profile from the locally cached account fields, using the
                // same age text and gender mapping as hasInitUserInfo.
                IMHelper.getInstance().updateOwnUserInfo(
                        AccountManager.getUserName(),
                        AccountManager.getAvatar(),
                        AccountManager.getBirth() + "岁 "  + AccountManager.getConstellation(),
                        AccountManager.getGender() == 0 ? 1 : 2);
                // An empty account string from the server falls back to the account stored in
                // ChatManager.
                String imAccount = account.isEmpty() ? ChatManager.getInstance().getUserAccount() : account;
                UserInfoBean userInfoBean = bean.userInfoBean;
                // Both branches send what 7 with a UserBean. When the post has no attached
                // profile, the UserBean carries empty name and avatar and zero age and sex.
                if(userInfoBean != null){
                    msg.what = 7;
                    msg.obj = new UserBean(imAccount,
                            userInfoBean.userName,
                            userInfoBean.userHeader,
                            userInfoBean.age,
                            userInfoBean.constellation,
                            userInfoBean.sex);
                    msg.handleMessageToTarget();
                }else{
                    UserBean userBean = new UserBean(imAccount, "", "", 0, "", 0);
                    msg.what = 7;
                    msg.obj = userBean;
                    msg.handleMessageToTarget();
                }
            }
        });
    }

}
