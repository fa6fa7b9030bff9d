/*
 * Shows a user's profile card in a full-width, centred dialog. onCreate inflates the layout, binds
 * the views, fills them from the UserInfoBean given to the constructor, and wires the close and
 * chat buttons. The bean is the only data source, so a dialog built without one shows the layout
 * unfilled. What chatting does is left to a registered onChatListener; the dialog itself only
 * records the click.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.musicfate.detailbean.bean.UserInfoBean;

/**
 *  个人信息详情
 */
public class UserDetailsDialog extends BaseDialog {
    public RoundedImageView ivHeader;
    public TextView mNameText;
    public TextView mDesText;
    public TextView mIdText;
    public TextView mReceiveGiftCountText;
    public TextView mSendGiftCountText;
    public TextView mUploadCountText;
    public TextView mLikeCountText;
    public ImageView mGenderIcon;
    public UserInfoBean mUserInfoBean;
    public Context mContext;
    public onChatListener listener;

    /**
     * Leaves mUserInfoBean null, so initData returns at once and every view keeps its layout
     * defaults.
     */
    public UserDetailsDialog(@NonNull Activity context,String content) {
        super(context);
        this.mContext = context;
    }
    public UserDetailsDialog(Activity context, UserInfoBean userInfoBean) {
        super(context);
        this.mContext = context;
        this.mUserInfoBean = userInfoBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, because findViewById searches it, and initData
        // needs the views initView binds, so these three calls must stay in this order.
        setContentView(R.layout.dialog_user_details);
        initView();
        initData();
        initListener();
    }

    public final void initView() {
        Window window = getWindow();
        // Zero decor padding together with MATCH_PARENT width lets the dialog span the full screen
        // width instead of the theme's inset width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        ivHeader = findViewById(R.id.iv_header);
        mNameText = findViewById(R.id.tv_user_name);
        mGenderIcon = findViewById(R.id.iv_gender_icon);
        mDesText = findViewById(R.id.tv_user_des);
        mIdText = findViewById(R.id.tv_user_id);
        mReceiveGiftCountText = findViewById(R.id.tv_receive_gift_count);
        mSendGiftCountText = findViewById(R.id.tv_send_gift_count);
        mUploadCountText = findViewById(R.id.tv_upload_count);
        mLikeCountText = findViewById(R.id.tv_like_count);
    }

    public final void initData() {
        if (mUserInfoBean == null){
            return;
        }
        String userId = String.valueOf(mUserInfoBean.userId);
        // Glide is called only for a non-empty header URL; otherwise the image view keeps what the
        // layout gives it.
        if (mUserInfoBean.userHeader != null && mUserInfoBean.userHeader.length() > 0) {
            Glide.with(mContext).load(mUserInfoBean.userHeader).into(ivHeader);
        }
        //昵称
        mNameText.setText(mUserInfoBean.userName);
        //性别
        if (mUserInfoBean.sex == 1) {
            // Only sex 1 picks the male icon; 0, 2 or any other value shows the female icon.
            mGenderIcon.setImageResource(R.drawable.ic_gender_male);
        } else {
            mGenderIcon.setImageResource(R.drawable.ic_gender_female);
        }
        //id
        mIdText.setText(String.format(StringUtils.getString(R.string.mine_user_info_id, mUserInfoBean.userId)));
        //年龄和星座
        mDesText.setText(String.format(StringUtils.getString(R.string.format_user_age, mUserInfoBean.age, mUserInfoBean.constellation)));
        //收到的礼物
        mReceiveGiftCountText.setText(String.valueOf(mUserInfoBean.receiveGifts));
        //送出的礼物
        mSendGiftCountText.setText(String.valueOf(mUserInfoBean.sendGifts));
        //上传的声音数量
        mUploadCountText.setText(String.valueOf(mUserInfoBean.selfVoice));
        // All four counts are shown as plain decimal numbers through String.valueOf, with no
        // grouping or abbreviation.
        mLikeCountText.setText(String.valueOf(mUserInfoBean.loveVoice));
    }


    public final void initListener() {
        // Touches outside do not close the card; here only the close button dismisses it.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            Tracker.onClick(v);
            dismiss();
        });
        // The chat button records the click and calls the listener if one is set. It does not
        // dismiss the dialog, so closing it is up to the listener.
        findViewById(R.id.iv_chat_btn).setOnClickListener(v -> {
            Tracker.onClick(v);
            //用户选择 startChat后
            //调用接口
            if (listener != null) {
                listener.onChat();
            }
        });
    }

    /**
     * With no listener set, a tap on the chat button does nothing beyond tracking.
     */
    public void setListener(onChatListener listener){
        this.listener = listener;
    }

    public interface onChatListener{
        void onChat();
    }
}
