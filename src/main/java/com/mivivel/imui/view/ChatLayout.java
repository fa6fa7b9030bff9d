/*
 * Extends the SDK chat layout for one conversation. Incoming messages are filtered to the open
 * conversation before the base class sees them. Every text or voice message reported as sent
 * through either success hook is posted to a server with voiceId and the sender's account.
 * conversationId is captured in init before the base init runs, while voiceId is a public field
 * assigned from outside.
 */
package com.mivivel.imui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.modules.chat.EaseChatLayout;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.mivivel.imui.common.ChatManager;
import com.mivivel.imui.common.YinyuNet;

import java.util.ArrayList;
import java.util.List;

public class ChatLayout extends EaseChatLayout {

    /**
     * Set only by init. While it is null, onMessageReceived drops every message, because equals
     * against null is false.
     */
    public String conversationId;
    public int voiceId;

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void detachLayout() {
        // Calls the View detach hook directly, so the layout's detach logic runs while the view
        // stays in its window.
        onDetachedFromWindow();
    }

    @Override
    public void init(String conversationId, int chatType) {
        // Stored before delegating so that onMessageReceived can filter by it.
        this.conversationId = conversationId;
        super.init(conversationId, chatType);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        List<EMMessage> list = new ArrayList<>();
        for (EMMessage message : messages) {
            if (message.conversationId().equals(conversationId)) {
                list.add(message);
            }
        }
        // The filtered list is passed on even when it is empty.
        super.onMessageReceived(list);
    }

    @Override
    public void onMessageSuccess(EMMessage message) {
        super.onMessageSuccess(message);
        reportMessage(message);
    }

    @Override
    public void onPresenterMessageSuccess(EMMessage message) {
        super.onPresenterMessageSuccess(message);
        reportMessage(message);
    }

    /**
     * Only TXT and VOICE messages are reported; a VOICE body is cast to
     * EMVoiceMessageBody. Other message types are not reported.
     */
    public final void reportMessage(EMMessage message) {
        if (message.getType() != EMMessage.Type.TXT && message.getType() != EMMessage.Type.VOICE) {
            return;
        }
        int type = message.getType() == EMMessage.Type.TXT
                ? 1 : 2;
        String content = type == 1 ? ((EMTextMessageBody) message.getBody()).getMessage()
                : ((EMVoiceMessageBody) message.getBody()).getRemoteUrl();
        // Sends to the message's recipient from getTo, with the voiceId currently stored on this
        // layout.
        report(voiceId, message.getTo(), content, type);
    }

    /**
     * Reports a sent message to the server. ContentType is 1 for text, where Content is the
     * message text, and 2 for voice, where Content is the remote URL.
     */
    public static void report(int voiceId, String toAccount, String content, int type) {
        JSONObject params = new JSONObject();
        params.put("VoiceId", voiceId);
        // ToUser is always 0; the recipient goes in ToAccount.
        params.put("ToUser", 0);
        params.put("ToAccount", toAccount);
        // FromAccount is the current user's account from the ChatManager singleton.
        params.put("FromAccount", ChatManager.getInstance().getUserAccount());
        params.put("Content", content);
        params.put("ContentType", type);

        LogUtils.d(params.toJSONString());
        YinyuNet.httpPost(
                "https://service.example/api/chat-send-message",
                null, params.toJSONString(), new YinyuNet.OnCompleted() {
                    @Override
                    public void onSuccess(int code, String data) {
                    }

                    @Override
                    public void onError(int code, String data) {
                    }
                }
        );
    }
}
