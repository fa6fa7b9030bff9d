/*
 * Shows the IM conversations in a RecyclerView built in code. The view model comes from the
 * activity's ViewModelProvider, so other fragments of that activity share it. Only SUCCESS results
 * replace the adapter's rows; ERROR and LOADING leave the current rows on screen. Any delete
 * result and every "message_change" bus event trigger fetchConversationsFromServer, and the
 * dialog's black-list and delete actions go straight to the view model. Rows are found by adapter
 * position, which conversationId maps to the conversation id.
 */
package com.mivivel.imui.mvvm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.modules.conversation.adapter.EaseConversationListAdapter;
import com.hyphenate.easeui.modules.conversation.model.EaseConversationSetStyle;
import com.mivivel.imui.common.easeim.livedatas.LiveDataBus;
import com.mivivel.imui.common.easeim.net.Resource;
import com.mivivel.imui.delegate.ConversationDelegate;
import com.mivivel.imui.mvvm.activity.ChatActivity;
import com.mivivel.imui.mvvm.viewmodel.ConversationListViewModel;
import com.mivivel.imui.view.MessageMoreActionDialog;

/**
 * The IM conversation list of the message hub: the conversations of the activity's
 * ConversationListViewModel, each row drawn by ConversationDelegate, whose "more" button opens
 * the black-list and delete dialog; a tap opens the chat. The list loads again on every message
 * event and after a delete.
 */
public class ConversationListFragment extends Fragment implements MessageMoreActionDialog.OnActionListener {

    /**
     * Set in onViewCreated, so null before the view exists.
     */
    public ConversationListViewModel viewModel;
    public EaseConversationListAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        ConversationDelegate delegate = new ConversationDelegate(new EaseConversationSetStyle());
        // The dialog gets an EaseUser named by the row's conversation id and calls back into this
        // fragment through OnActionListener, passing that id as userId.
        delegate.setOnClickListener((view, position) ->
                new MessageMoreActionDialog(requireActivity(), new EaseUser(conversationId(position)), position, this).show());
        adapter = new EaseConversationListAdapter();
        adapter.addDelegate(delegate);
        // The chat screen fetches the partner's profile itself.
        adapter.setOnItemClickListener((view, position) ->
                ChatActivity.startWithUser(requireContext(), conversationId(position), null));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Activity scope keeps the same view model, and its data, across recreations of this
        // fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(ConversationListViewModel.class);
        viewModel.getConversationInfoObservable().observe(getViewLifecycleOwner(), result -> {
            if (result.status == Resource.Status.SUCCESS) {
                adapter.setData(result.data);
            }
        });
        // Refetches on every delete result, success or error alike.
        viewModel.getDeleteObservable().observe(getViewLifecycleOwner(), result -> viewModel.fetchConversationsFromServer());
        // The bus channel is a MutableLiveData, so if an event was posted earlier the observer
        // gets it at once and a fetch runs as soon as the view is created.
        LiveDataBus.get().with("message_change").observe(getViewLifecycleOwner(), event -> viewModel.fetchConversationsFromServer());
    }

    private String conversationId(int position) {
        // The cast holds because fetchConversationsFromServer fills each row through setInfo with
        // an EMConversation; position must be within the adapter's rows.
        return ((EMConversation) adapter.getItem(position).getInfo()).conversationId();
    }

    @Override
    public boolean isUserInBlackList(int position, String userId) {
        return viewModel.isUserInBlackList(userId);
    }

    @Override
    public void onAddToBlackList(int position, String userId) {
        viewModel.addUserToBlackList(userId);
    }

    @Override
    public void onRemoveFromBlackList(int position, String userId) {
        viewModel.removeUserToBlackList(userId);
    }

    @Override
    public void onDeleteConversation(int position, String userId) {
        // userId here is the conversation id the dialog was given, so it deletes that row's
        // conversation.
        viewModel.deleteConversationById(userId);
    }
}
