package com.mivivel.business.musicfate.message;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.blankj.utilcode.util.ThreadUtils;
import com.mivivel.imui.mvvm.viewmodel.ConversationListViewModel;

/**
 * The message hub's presenter: signs in to the IM server with the user's chat account, has the
 * hub's conversation list loaded, then reports 2 (done) to the hub.
 */
public class MessagePresenter {

    public interface MessageCallback {
        void onHandleMessage(int msg, String info);
    }

    public MessagePresenter(Context context, MessageCallback callback) {
        // context must be a ViewModelStoreOwner, such as the hub's activity. The model is the one
        // that owner's conversation list shares.
        ConversationListViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) context)
                .get(ConversationListViewModel.class);
        // login calls back whether or not the sign-in worked: the list shows what there is.
        viewModel.login(() -> ThreadUtils.runOnUiThread(() -> {
            // The login callback may arrive off the main thread, so the fetch and the report both
            // run on the UI thread.
            viewModel.fetchConversationsFromServer();
            callback.onHandleMessage(2, null);
        }));
    }
}
