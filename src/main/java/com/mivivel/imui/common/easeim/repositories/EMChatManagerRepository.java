/*
 * Wraps the SDK chat manager's conversation calls as LiveData of Resource through
 * BaseEMRepository.call, which posts an error and skips the SDK when it has not started. The local
 * list and the delete post their answer at once on the calling thread, while the server fetch
 * posts later, from the SDK's callback.
 */
package com.mivivel.imui.common.easeim.repositories;

import androidx.lifecycle.LiveData;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.modules.conversation.model.EaseConversationInfo;
import com.mivivel.imui.common.easeim.net.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The conversation calls of the IM SDK (EaseIM demo).
 */
public class EMChatManagerRepository extends BaseEMRepository {

    /**
     * The conversations kept on the device.
     */
    public LiveData<Resource<List<Object>>> loadConversationList() {
        // The map's values are copied into a new list typed as Object, in the map's own order
        // rather than by message time.
        return call(result -> result.postValue(Resource.success(
                new ArrayList<>(EMClient.getInstance().chatManager().getAllConversations().values()))));
    }

    /**
     * The conversations on the IM server, as list rows stamped with their last message's time.
     */
    public LiveData<Resource<List<EaseConversationInfo>>> fetchConversationsFromServer() {
        // Nothing is posted until the SDK answers, so observers get no LOADING state in the
        // meantime.
        return call(result -> EMClient.getInstance().chatManager().asyncFetchConversationsFromServer(
                new EMValueCallBack<Map<String, EMConversation>>() {
                    @Override
                    public void onSuccess(Map<String, EMConversation> conversations) {
                        List<EaseConversationInfo> infos = new ArrayList<>();
                        for (EMConversation conversation : conversations.values()) {
                            EaseConversationInfo info = new EaseConversationInfo();
                            info.setInfo(conversation);
                            // A conversation with no messages still gets a row, only without
                            // setTimestamp being called.
                            if (conversation.getLastMessage() != null) {
                                info.setTimestamp(conversation.getLastMessage().getMsgTime());
                            }
                            infos.add(info);
                        }
                        // postValue moves delivery to the main thread; if several posts land
                        // before it runs, observers get only the last.
                        result.postValue(Resource.success(infos));
                    }

                    @Override
                    public void onError(int code, String error) {
                        result.postValue(Resource.error(code, error));
                    }
                }));
    }

    /**
     * Deletes the conversation with its messages from the device.
     */
    public LiveData<Resource<Boolean>> deleteConversationById(String conversationId) {
        // The SDK's boolean is posted as SUCCESS even when it is false, so observers must read
        // data as well as status.
        return call(result -> result.postValue(Resource.success(
                EMClient.getInstance().chatManager().deleteConversation(conversationId, true))));
    }
}
