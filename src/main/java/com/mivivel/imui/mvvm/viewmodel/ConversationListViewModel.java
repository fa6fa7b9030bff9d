/*
 * Sits between the conversation UI and the IM repositories. Each action method hands the matching
 * SingleSourceLiveData a new LiveData from EMChatManagerRepository or EMContactManagerRepository,
 * and the UI observes the fields or getters to receive Resource results. Adding and removing a
 * black-list user both feed blackListObservable, so one observer sees either outcome.
 * isUserInBlackList instead reads the SDK's list synchronously, and login reports only that the
 * chat-account request finished, not how.
 */
package com.mivivel.imui.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.modules.conversation.model.EaseConversationInfo;
import com.mivivel.imui.common.ChatManager;
import com.mivivel.imui.common.YinyuNet;
import com.mivivel.imui.common.easeim.livedatas.SingleSourceLiveData;
import com.mivivel.imui.common.easeim.net.Resource;
import com.mivivel.imui.common.easeim.repositories.EMChatManagerRepository;
import com.mivivel.imui.common.easeim.repositories.EMContactManagerRepository;
import com.mivivel.imui.common.helper.IMHelper;
import com.mivivel.imui.common.listener.OnHandleCallback;

import java.util.List;

/**
 * viewModel
 * view与data的间接层
 * 通过EMChatManagerRepository的方法实现对应的操作
 */
public class ConversationListViewModel extends AndroidViewModel {

    public EMChatManagerRepository mRepository = new EMChatManagerRepository();
    public EMContactManagerRepository contactManagerRepository = new EMContactManagerRepository();

    //会话列表
    public SingleSourceLiveData<Resource<List<Object>>> conversationObservable = new SingleSourceLiveData<>();
    //转换后得会话列表
    public SingleSourceLiveData<Resource<List<EaseConversationInfo>>> conversationInfoObservable = new SingleSourceLiveData<>();
    //删除会话
    public SingleSourceLiveData<Resource<Boolean>> deleteConversationObservable = new SingleSourceLiveData<>();
    //已读会话
    public SingleSourceLiveData<Resource<Boolean>> readConversationObservable = new SingleSourceLiveData<>();
    //黑名单
    public SingleSourceLiveData<Resource<Boolean>> blackListObservable = new SingleSourceLiveData<>();
    //黑名单列表
    public SingleSourceLiveData<Resource<List<String>>> blackContactListObservable = new SingleSourceLiveData<>();


    public ConversationListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 获取会话
     */
    public void loadConversationList() {
        // conversationObservable has no getter here, so observe the public field directly.
        conversationObservable.setSource(mRepository.loadConversationList());
    }

    /**
     * 获取 黑名单列表
     */
    public void loadBlackList() {
        blackContactListObservable.setSource(contactManagerRepository.getBlackContactList());
    }

    /**
     * 获取会话异步返回
     */
    public void fetchConversationsFromServer() {
        // Results of the server fetch land in conversationInfoObservable, read through
        // getConversationInfoObservable, and stay separate from the local list in
        // conversationObservable.
        conversationInfoObservable.setSource(mRepository.fetchConversationsFromServer());
    }

    /**
     * 获取会话异步返回
     */
    public LiveData<Resource<List<EaseConversationInfo>>> getConversationInfoObservable(){
        return conversationInfoObservable;
    }


    /**
     * 删除会话
     *
     * @param conversationId 会话id
     */
    public void deleteConversationById(String conversationId) {
        // The result arrives in deleteConversationObservable, which getDeleteObservable exposes.
        deleteConversationObservable.setSource(mRepository.deleteConversationById(conversationId));
    }

    /**
     * 黑名单
     */
    public LiveData<Resource<Boolean>> getBlackListObservable() {
        return blackListObservable;
    }

    public void addUserToBlackList(String userName) {
        // The second argument is always true for additions made through this method.
        blackListObservable.setSource(contactManagerRepository.addUserToBlackList(userName, true));
    }

    /**
     * Despite the name, this removes the user from the black list; its result shares
     * blackListObservable with additions.
     */
    public void removeUserToBlackList(String userName) {
        blackListObservable.setSource(contactManagerRepository.removeUserFromBlackList(userName));
    }

    public boolean isUserInBlackList(String userId){
        // Without the IM SDK there is no black list.
        if (!IMHelper.getInstance().isSDKInit()) return false;
        // Read synchronously from the SDK contact manager rather than through a repository, so no
        // observable is involved.
        List<String> blackListUsernames = EMClient.getInstance().contactManager().getBlackListUsernames();
        // A null or empty list gives false; otherwise the result is membership, e.g. list [a, b]
        // with userId b returns true.
        if (blackListUsernames!=null && !blackListUsernames.isEmpty() && blackListUsernames.contains(userId)) return true;
        return false;
    }

    /**
     * 删除会话
     */
    public LiveData<Resource<Boolean>> getDeleteObservable() {
        return deleteConversationObservable;
    }

    /**
     * 已读会话
     */
    public LiveData<Resource<Boolean>> getReadObservable() {
        return readConversationObservable;
    }

    /**
     * 请求聊天账号，无论成功失败都回调
     */
    public void login(OnHandleCallback callback){
        // null goes in as the first argument. Both onError and onSuccess just fire
        // callback.onCallback() and discard the code and message, so callers learn only that the
        // request finished.
        ChatManager.getInstance().requestChatAccount(null, new YinyuNet.OnCompleted() {
            @Override
            public void onError(int i, String s) {
                callback.onCallback();
            }

            @Override
            public void onSuccess(int i, String s) {
                callback.onCallback();
            }
        });
    }

}
