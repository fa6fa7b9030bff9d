/*
 * Bottom-anchored, full-width dialog of actions on one conversation's user. It asks the listener
 * whether the user is black-listed and shows either the add or the remove option accordingly. Each
 * action button reports the list position and username to the listener before closing, while close
 * and cancel only dismiss. With no listener, every action just dismisses and the add option is
 * shown.
 */
package com.mivivel.imui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hyphenate.easeui.domain.EaseUser;
import com.mivivel.imui.R;

/**
 * @Description 说明 ： 会话页面更多-弹窗
 */
public class MessageMoreActionDialog extends Dialog {
    public Context mContext;
    public int mPosition;
    public EaseUser mUser;
    public ImageView mCloseBtn;
    public TextView mAddBlackList;
    public TextView mDeleteFromBlackList;
    public TextView mDeleteContact;
    public TextView mCancel;
    public OnActionListener actionListener;

    /**
     * user must not be null, since its username is read when the widgets are set up and on every
     * action click; position is passed back unchanged so the caller can locate the row.
     */
    public MessageMoreActionDialog(@NonNull Activity context,EaseUser user,int position, OnActionListener onActionListener) {
        super(context, R.style.dialog);
        mContext = context;
        mUser = user;
        mPosition = position;
        actionListener = onActionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWidget, whose findViewById calls would otherwise
        // return null.
        this.setContentView(View.inflate(mContext, R.layout.dialog_message_more_action, null));
        Window dialogWindow = getWindow();
        View view = dialogWindow.getDecorView();
        // Zero padding, MATCH_PARENT width and bottom gravity together make the dialog span the
        // full width at the bottom of the screen.
        view.setPadding(0,0,0,0);
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        // initWidget runs first because initListener attaches handlers to the views it looks up.
        initWidget();
        initListener();
    }

    private void initWidget() {
        mCloseBtn = findViewById(R.id.iv_more_action_close);
        mAddBlackList = findViewById(R.id.tv_add_to_black_list);
        mDeleteFromBlackList = findViewById(R.id.tv_delete_from_black_list);
        mDeleteContact = findViewById(R.id.tv_delete_contact);
        mCancel = findViewById(R.id.tv_cancel);

        boolean isBlackList = false;
        if(actionListener!=null){
            isBlackList = actionListener.isUserInBlackList(mPosition, mUser.getUsername());
        }
        // Exactly one of the two black-list options is visible at a time.
        mDeleteFromBlackList.setVisibility(isBlackList?View.VISIBLE:View.GONE);
        mAddBlackList.setVisibility(isBlackList?View.GONE:View.VISIBLE);
    }

    private void initListener() {
        //关闭弹窗
        mCloseBtn.setOnClickListener(v->{dismiss();});

        //拉黑
        mAddBlackList.setOnClickListener(v->{
            if(actionListener!=null){
                actionListener.onAddToBlackList(mPosition, mUser.getUsername());
            }
            dismiss();
        });

        //解除拉黑
        mDeleteFromBlackList.setOnClickListener(v->{
            if(actionListener!=null){
                actionListener.onRemoveFromBlackList(mPosition, mUser.getUsername());
            }
            dismiss();
        });

        //删除会话
        mDeleteContact.setOnClickListener(v->{
            if(actionListener!=null){
                actionListener.onDeleteConversation(mPosition, mUser.getUsername());
            }
            dismiss();
        });

        //取消
        mCancel.setOnClickListener(v->{dismiss();});
    }

    public interface OnActionListener {
        boolean isUserInBlackList(int position,String userId);
        void onAddToBlackList(int position,String userId);
        void onRemoveFromBlackList(int position,String userId);
        void onDeleteConversation(int position,String userId);
    }
}
