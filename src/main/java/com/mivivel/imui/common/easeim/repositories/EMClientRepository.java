package com.mivivel.imui.common.easeim.repositories;

import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.Utils;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMUserInfo;
import com.mivivel.imui.common.ChatManager;
import com.mivivel.imui.common.easeim.db.IMDbHelper;
import com.mivivel.imui.common.easeim.net.Resource;
import com.mivivel.imui.common.helper.IMHelper;
import com.mivivel.imui.mvvm.model.entity.UserBean;

import java.util.Map;

/**
 * The IM client's calls (EaseIM demo): sign-in, the local data of the chat user, user profiles.
 */
public class EMClientRepository extends BaseEMRepository {

    public boolean isLoggedIn() {
        return IMHelper.getInstance().isLoggedIn();
    }

    /**
     * Signs in to the IM server with a password, or with a token when isTokenFlag is set.
     */
    public LiveData<Resource<Boolean>> loginToServer(String userName, String pwd, boolean isTokenFlag) {
        return call(result -> {
            if (isTokenFlag) {
                // With the flag set, pwd is sent as the token.
                EMClient.getInstance().loginWithToken(userName, pwd, callBack(result));
            } else {
                EMClient.getInstance().login(userName, pwd, callBack(result));
            }
        });
    }

    /**
     * Opens the local database of the chat account ChatManager holds.
     */
    public void initDb() {
        // The database is opened for the account ChatManager holds at this moment, so that account
        // must be set first.
        IMDbHelper.getInstance(Utils.getApp()).initDb(ChatManager.getInstance().getUserAccount());
    }

    /**
     * Loads the signed-in user's conversations and groups from the device into the SDK.
     */
    public void loadAllInfoFromHX() {
        // Only a signed-in user has local data to load.
        if (isLoggedIn()) {
            // Loading runs on its own thread, and nothing reports when it ends.
            new Thread(() -> {
                EMClient.getInstance().chatManager().loadAllConversations();
                EMClient.getInstance().groupManager().loadAllGroups();
            }).start();
        }
    }

    /**
     * A user's chat profile from the IM server (as updateOwnUserInfo publishes it: gender 1 is
     * male, which the chat header shows as sex 0).
     */
    public LiveData<Resource<UserBean>> loadUserInfo(String account) {
        return call(result -> EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(new String[]{account},
                new EMValueCallBack<Map<String, EMUserInfo>>() {
                    @Override
                    public void onSuccess(Map<String, EMUserInfo> users) {
                        EMUserInfo user = users.get(account);
                        // No entry for the account gives USER_NOT_FOUND with the account as
                        // message. Gender 1 becomes sex 0 and any other value becomes 1; for
                        // example, gender 2 gives 1.
                        result.postValue(user == null ? Resource.error(EMError.USER_NOT_FOUND, account) : Resource.success(new UserBean(account,
                                user.getNickname(), user.getAvatarUrl(), 0, null, user.getGender() == 1 ? 0 : 1)));
                    }

                    @Override
                    public void onError(int code, String error) {
                        result.postValue(Resource.error(code, error));
                    }
                }));
    }
}
