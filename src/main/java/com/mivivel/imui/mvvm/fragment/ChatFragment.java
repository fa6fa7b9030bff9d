package com.mivivel.imui.mvvm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hyphenate.easeui.modules.chat.EaseChatFragment;
import com.mivivel.R;
import com.mivivel.imui.common.helper.IMHelper;
import com.mivivel.imui.view.ChatLayout;

/**
 * The chat pane of ChatActivity: EaseIM's chat fragment over the project's ChatLayout, which
 * reports each message it sends to the server for the voice the chat started from. Where the IM
 * SDK did not start (its native core does not load on a JVM), the pane is a plain input whose
 * texts go to that report alone.
 */
public class ChatFragment extends EaseChatFragment {

    public int voiceId;
    public ChatListener chatListener;

    public interface ChatListener {
        void onChatError(int code, String errorMsg);

        void onOtherTyping(String action);
    }

    public void setVoiceId(int voiceId) {
        this.voiceId = voiceId;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement ChatListener; otherwise this cast throws
        // ClassCastException at attach.
        chatListener = (ChatListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the SDK check, so both layouts see the fragment's arguments.
        initArguments();
        if (IMHelper.getInstance().isSDKInit()) {
            return inflater.inflate(R.layout.fragment_chat, container, false);
        }
        View view = inflater.inflate(R.layout.fragment_chat_input, container, false);
        EditText input = view.findViewById(R.id.et_sendmessage);
        view.findViewById(R.id.btn_send).setOnClickListener(v -> {
            // Each tap reports the field's text, even when it is empty, and then clears the field.
            ChatLayout.report(voiceId, conversationId, input.getText().toString(), 1);
            input.setText("");
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The base view setup and the ChatLayout cast run only with the SDK layout.
        if (IMHelper.getInstance().isSDKInit()) {
            super.onViewCreated(view, savedInstanceState);
            ((ChatLayout) chatLayout).voiceId = voiceId;
        }
    }

    @Override
    public void initData() {
        // A null chatLayout means the base view setup did not run, so the base data load is
        // skipped too.
        if (chatLayout != null) {
            super.initData();
        }
    }

    @Override
    public void onChatError(int code, String errorMsg) {
        chatListener.onChatError(code, errorMsg);
    }

    @Override
    public void onOtherTyping(String action) {
        chatListener.onOtherTyping(action);
    }
}
