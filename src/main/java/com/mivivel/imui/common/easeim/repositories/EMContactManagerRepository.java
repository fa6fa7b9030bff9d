/*
 * Wraps the SDK contact manager. getContactList and the callback form of getBlackContactList call
 * the SDK directly and answer through a ResultCallBack, skipping the initialised check that call
 * makes; the other methods go through call and answer as LiveData of Resource, with callBack
 * posting true on success and the SDK's code and message on error.
 */
package com.mivivel.imui.common.easeim.repositories;

import androidx.lifecycle.LiveData;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.mivivel.imui.common.easeim.interfaceOrImplement.ResultCallBack;
import com.mivivel.imui.common.easeim.net.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact and black-list calls of the IM SDK (EaseIM demo).
 */
public class EMContactManagerRepository extends BaseEMRepository {

    /**
     * The contacts on the IM server, by user name.
     */
    public void getContactList(ResultCallBack<List<EaseUser>> callBack) {
        // Call only once the SDK has started, since this path does not check isSDKInit.
        EMClient.getInstance().contactManager().aysncGetAllContactsFromServer(new EMValueCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> names) {
                List<EaseUser> users = new ArrayList<>();
                for (String name : names) {
                    // Each name becomes an EaseUser built from the name alone; an empty server
                    // list gives an empty list.
                    users.add(new EaseUser(name));
                }
                callBack.onSuccess(users);
            }

            @Override
            public void onError(int code, String error) {
                callBack.onError(code, error);
            }
        });
    }

    /**
     * Loads the black list from the IM server into the SDK; callBack, when not null, gets it.
     */
    public void getBlackContactList(ResultCallBack<List<String>> callBack) {
        EMClient.getInstance().contactManager().aysncGetBlackListFromServer(new EMValueCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> names) {
                // With a null callBack the fetch still runs and its answer is dropped.
                if (callBack != null) {
                    callBack.onSuccess(names);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callBack != null) {
                    callBack.onError(code, error);
                }
            }
        });
    }

    /**
     * The same server fetch, posted as the names on success or as the SDK's code and message on
     * error.
     */
    public LiveData<Resource<List<String>>> getBlackContactList() {
        return call(result -> EMClient.getInstance().contactManager().aysncGetBlackListFromServer(valueCallBack(result)));
    }

    /**
     * both: the user can no longer see one's messages either.
     */
    public LiveData<Resource<Boolean>> addUserToBlackList(String username, boolean both) {
        // The SDK's answer is posted as Resource true or as its error.
        return call(result -> EMClient.getInstance().contactManager().aysncAddUserToBlackList(username, both, callBack(result)));
    }

    public LiveData<Resource<Boolean>> removeUserFromBlackList(String username) {
        return call(result -> EMClient.getInstance().contactManager().aysncRemoveUserFromBlackList(username, callBack(result)));
    }
}
