package com.mivivel.imui.common.helper;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMPushManager;
import com.hyphenate.chat.EMUserInfo;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.delegate.EaseVoiceAdapterDelegate;
import com.hyphenate.easeui.manager.EaseMessageTypeSetManager;
import com.mivivel.imui.common.ChatManager;
import com.mivivel.imui.common.easeim.db.IMDbHelper;
import com.mivivel.imui.common.easeim.db.dao.EmUserDao;
import com.mivivel.imui.common.easeim.db.entity.EmUserEntity;
import com.mivivel.imui.delegate.HandleChatInfoDelegate;
import com.mivivel.imui.delegate.TextAdapterDelegate;

import java.util.Map;

/**
 * The app's entry to the Hyphenate IM SDK (the EaseIM demo's DemoHelper): starts the SDK, gives
 * the IM layer the app's token, user id and query map (HandleChatInfoDelegate), and keeps the own
 * and the partners' chat profiles.
 */
public class IMHelper {

    private static IMHelper instance;

    private HandleChatInfoDelegate handleChatInfo;
    private final Lifecycle lifecycle = new Lifecycle();

    /**
     * Lazily made, and synchronized so that two threads cannot make two instances.
     */
    public static synchronized IMHelper getInstance() {
        if (instance == null) {
            instance = new IMHelper();
        }
        return instance;
    }

    /**
     * Starts the SDK with the app key of the manifest, with ChatManager as its message presenter
     * and the project's text rows. False where the SDK's native core does not load (on a JVM, as
     * under Robolectric): the IM calls are then left out and the chat runs without the SDK.
     */
    public boolean init(Context context) {
        // The native library failing to load surfaces as UnsatisfiedLinkError, a LinkageError, so
        // both kinds are caught and the app goes on without the SDK.
        try {
            EaseIM.getInstance().init(context, new EMOptions());
        } catch (RuntimeException | LinkageError e) {
            LogUtils.e("IM SDK not started", e);
        }
        // This is checked after the try, so a start that failed without throwing also returns
        // false.
        if (!isSDKInit()) {
            return false;
        }
        // The presenter and message types are registered only once the SDK runs.
        EaseIM.getInstance().addChatPresenter(ChatManager.getInstance());
        EaseMessageTypeSetManager.getInstance().addMessageType(EaseVoiceAdapterDelegate.class)
                .setDefaultMessageType(TextAdapterDelegate.class);
        return true;
    }

    public boolean isSDKInit() {
        return EMClient.getInstance().isSdkInited();
    }

    public EMClient getEMClient() {
        return EMClient.getInstance();
    }

    public EMChatManager getChatManager() {
        return getEMClient().chatManager();
    }

    public EMPushManager getPushManager() {
        return getEMClient().pushManager();
    }

    public Lifecycle getLifecycleCallbacks() {
        return lifecycle;
    }

    public boolean isLoggedIn() {
        return getEMClient().isLoggedInBefore();
    }

    /**
     * This must be set before getToken, getUserID or getPostMap, which call it with no null check.
     */
    public void setHandleChatInfo(HandleChatInfoDelegate handleChatInfo) {
        this.handleChatInfo = handleChatInfo;
    }

    public String getToken() {
        return handleChatInfo.getToken();
    }

    public String getUserID() {
        return handleChatInfo.getUserID();
    }

    public Map<String, Object> getPostMap() {
        return handleChatInfo.getPostCustomerMap();
    }

    /**
     * Publishes the own chat profile: name, avatar, the info line (in the profile's birth field,
     * where startWithUser reads it) and sex (1 male, 2 female).
     */
    public void updateOwnUserInfo(String name, String avatar, String info, int sex) {
        // Without the SDK nothing is published and nothing is reported.
        if (!isSDKInit()) {
            return;
        }
        EMUserInfo userInfo = new EMUserInfo();
        userInfo.setNickname(name);
        userInfo.setAvatarUrl(avatar);
        userInfo.setBirth(info);
        // sex is passed on as the gender unchanged; loadUserInfo maps gender 1 back to sex 0.
        userInfo.setGender(sex);
        getEMClient().userInfoManager().updateOwnInfo(userInfo, new EMValueCallBack<String>() {
            @Override
            public void onSuccess(String value) {
            }

            @Override
            public void onError(int code, String error) {
                // A failure is only logged, and the caller is not told.
                LogUtils.e("own chat profile not saved", code, error);
            }
        });
    }

    /**
     * Keeps a chat partner's profile in the local contacts table (once a chat user's database is
     * open).
     */
    public void updateUserInfo(String account, String nickname, String avatar, String constellation, int age) {
        EmUserDao userDao = IMDbHelper.getInstance(Utils.getApp()).getUserDao();
        // With no DAO the profile is not kept and nothing is reported.
        if (userDao != null) {
            EmUserEntity user = new EmUserEntity();
            user.setUsername(account);
            user.setNickname(nickname);
            user.setAvatar(avatar);
            // Age then constellation in the birth field. For example, age 25 and "Leo" give "25岁
            // Leo".
            user.setBirth(age + "岁 " + constellation);
            // Replaces an earlier row of the same account, so the latest profile wins.
            userDao.insert(user);
        }
    }

    /**
     * Whether the app is in front and which screen is on top, for the message notifications.
     */
    public static class Lifecycle {

        public boolean isFront() {
            return AppUtils.isAppForeground();
        }

        public Activity current() {
            return ActivityUtils.getTopActivity();
        }
    }
}
