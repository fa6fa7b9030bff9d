/*
 * Chat-screen view model that inherits the conversation and black-list operations of
 * ConversationListViewModel and adds a user-info stream. getUserInfo points userInfoObservable at
 * the repository's result for an account, and observers obtained through getUserInfoObservable
 * receive it. Profile updates go straight to the IMHelper singleton and produce no observable
 * result.
 */
package com.mivivel.imui.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.hyphenate.chat.EMChatRoom;
import com.mivivel.imui.common.easeim.livedatas.SingleSourceLiveData;
import com.mivivel.imui.common.easeim.net.Resource;
import com.mivivel.imui.common.easeim.repositories.EMChatManagerRepository;
import com.mivivel.imui.common.easeim.repositories.EMChatRoomManagerRepository;
import com.mivivel.imui.common.easeim.repositories.EMClientRepository;
import com.mivivel.imui.common.helper.IMHelper;
import com.mivivel.imui.mvvm.model.entity.UserBean;

public class ChatViewModel extends ConversationListViewModel {

    public SingleSourceLiveData<Resource<EMChatRoom>> chatRoomObservable;

    /**
     * Created once per view model and reused by every getUserInfo call.
     */
    public EMClientRepository clientRepository = new EMClientRepository();

    public SingleSourceLiveData<Resource<UserBean>> userInfoObservable;

    public ChatViewModel(@NonNull Application application) {
        super(application);
        new EMChatRoomManagerRepository();
        new EMChatManagerRepository();
        chatRoomObservable = new SingleSourceLiveData<>();
        new SingleSourceLiveData<Resource<String>>();
        new SingleSourceLiveData<Resource<String>>();
        new SingleSourceLiveData<Resource<String>>();
        userInfoObservable = new SingleSourceLiveData<>();
    }

    public LiveData<Resource<EMChatRoom>> getChatRoomObservable() {
        return chatRoomObservable;
    }

    /**
     * Arguments are forwarded in the same order to IMHelper.updateUserInfo: phoneNumber takes the
     * second slot, and no sex value is passed.
     */
    public void setConversationUserInfo(String account,String phoneNumber,String userHeader,String constellation,int age){
        IMHelper.getInstance().updateUserInfo(account,phoneNumber,userHeader,constellation,age);
    }

    public LiveData<Resource<UserBean>> getUserInfoObservable() {
        return userInfoObservable;
    }

    /**
     * Each call hands userInfoObservable a fresh repository LiveData for the given account;
     * observe getUserInfoObservable to receive the result.
     */
    public void getUserInfo(String account){
        userInfoObservable.setSource(clientRepository.loadUserInfo(account));
    }

}
