/*
 * Message hub screen. onCreate inflates the layout, wires the back button and the three message
 * rows to onClick, then creates a MessagePresenter and places a ConversationListFragment into the
 * fragment slot. The presenter reports back through onHandleMessage, which puts a completion text
 * on the loading view and hides it a second later. Of the three rows, only the system row opens
 * another screen.
 */
package com.mivivel.business.musicfate.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.imui.mvvm.fragment.ConversationListFragment;
import com.mivivel.imui.view.LoadingView;

public class MessageActivity extends BaseActivity implements View.OnClickListener, MessagePresenter.MessageCallback{

    // views
    public TextView giftMsgCount;
    public TextView commentMsgCount;
    public TextView systemMsgCount;

    // 会话列表
    public ConversationListFragment conversationListFragment;
    public LoadingView loadingView;
    public MessagePresenter mPresenter;

    /**
     * No intent flags are added, so the context is expected to be an Activity.
     */
    public static void startActivity(@NonNull Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must follow setContentView because it looks up views in that layout; initData
        // comes after it, so loadingView exists before the presenter can call back.
        setContentView(R.layout.activity_message);
        initView();
        initData();

    }

    @Override
    public void onStart() {
        isBackground = false;
        super.onStart();
    }

    private void initView() {
        findViewById(R.id.iv_left).setOnClickListener(this);

        // 礼物消息
        RelativeLayout giftMessage = (RelativeLayout) findViewById(R.id.message_gift);
        // 评论消息
        RelativeLayout commentMessage = (RelativeLayout) findViewById(R.id.message_comment);
        // 系统消息
        RelativeLayout systemMessage = (RelativeLayout) findViewById(R.id.message_system);

        giftMessage.setOnClickListener(this);
        commentMessage.setOnClickListener(this);
        systemMessage.setOnClickListener(this);

        giftMsgCount = (TextView) findViewById(R.id.tv_message_item_gift_message_count);
        commentMsgCount = (TextView) findViewById(R.id.tv_message_item_comment_message_count);
        systemMsgCount = (TextView) findViewById(R.id.tv_message_item_system_message_count);
        loadingView = (LoadingView) findViewById(R.id.loading);
    }

    private void initData() {
        // The activity is passed both as the context and as the MessageCallback that receives
        // onHandleMessage.
        mPresenter = new MessagePresenter(this, this);
        conversationListFragment = new ConversationListFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace drops any fragment already in fl_fragment; commit is asynchronous, so the
        // fragment attaches after this method returns.
        transaction.replace(R.id.fl_fragment, conversationListFragment);
        transaction.commit();
    }

    @Override
    public void onHandleMessage(int msg, String info) {
        // Only code 2 is handled; every other code, and the info text, is ignored.
        if (msg == 2) {
            loadingView.setFinish("操作成功");
            // The finish text stays on screen for 1000 ms before the loading view is hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.message_gift:
                break;
            case R.id.message_comment:
                break;
            case R.id.message_system:
                Intent intent = new Intent(this, SystemMessageActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
