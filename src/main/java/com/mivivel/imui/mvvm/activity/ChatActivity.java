/*
 * Hosts a one-to-one chat screen. It reads the receiver's account and profile from the launching
 * Intent, shows them in a header, and places a ChatFragment for that account below it. onCreate
 * runs initIntent, initView, initData and addChatFragment in that order, because the header and
 * the fragment both read the fields the Intent fills. ChatViewModel results arrive through
 * LiveData and handleResult, and a successful profile load rewrites the receiver fields and
 * redraws the header. A lazily built popup offers deleting the conversation and adding the user to
 * or removing them from the black list, and two LiveDataBus events are observed until onPause.
 */
package com.mivivel.imui.mvvm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseEvent;
import com.mivivel.R;
import com.mivivel.imui.common.easeim.interfaceOrImplement.OnResourceParseCallback;
import com.mivivel.imui.common.easeim.livedatas.LiveDataBus;
import com.mivivel.imui.common.easeim.net.Resource;
import com.mivivel.imui.common.easeim.net.Resource.Status;
import com.mivivel.imui.common.helper.IMHelper;
import com.mivivel.imui.mvvm.fragment.ChatFragment;
import com.mivivel.imui.mvvm.model.entity.UserBean;
import com.mivivel.imui.mvvm.viewmodel.ChatViewModel;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;

public class ChatActivity extends AppCompatActivity implements ChatFragment.ChatListener {

    public ChatFragment chatFragment;
    /**
     * Passed to ChatFragment as the chatType argument; nothing in this class changes it.
     */
    public int chatType = 1;//单聊
    public EMConversation conversation;
    public String receiverName, receiverAvatar, receiverInfo, historyMsgId, receiverAccount;
    /**
     * Taken from the s_voice_id extra, or 0 when absent, and handed to ChatFragment through its
     * setter.
     */
    public int voiceId;
    public int receiverSex;//接收方性别

    public TextView receiverNameView, infoView;
    public ImageView sexView, avatarView;
    public ChatViewModel chatViewModel;
    /**
     * Created on the first showMorePopup call and reused afterwards. onPopupItemClick relies on it
     * being non-null, which holds because its items exist only inside this popup.
     */
    public PopupWindow morePopupWindow;

    public ChatActivity() {
        new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * Static accessors let the result callbacks read and replace the receiver fields. Each setter
     * returns the value it stored.
     */
    public static EMConversation getConversation(ChatActivity activity) {
        return activity.conversation;
    }

    public static String getReceiverAccount(ChatActivity activity) {
        return activity.receiverAccount;
    }

    public static String getReceiverName(ChatActivity activity) {
        return activity.receiverName;
    }

    public static String getReceiverAvatar(ChatActivity activity) {
        return activity.receiverAvatar;
    }

    public static void refreshUserInfo(ChatActivity activity) {
        activity.updateUserInfo();
    }

    public static String getReceiverInfo(ChatActivity activity) {
        return activity.receiverInfo;
    }

    public static int getReceiverSex(ChatActivity activity) {
        return activity.receiverSex;
    }

    public static ChatViewModel getChatViewModel(ChatActivity activity) {
        return activity.chatViewModel;
    }

    public static String setReceiverName(ChatActivity activity, String receiverName) {
        activity.receiverName = receiverName;
        return receiverName;
    }

    public static String setReceiverAvatar(ChatActivity activity, String receiverAvatar) {
        activity.receiverAvatar = receiverAvatar;
        return receiverAvatar;
    }

    public static String setReceiverInfo(ChatActivity activity, String receiverInfo) {
        activity.receiverInfo = receiverInfo;
        return receiverInfo;
    }

    public static int setReceiverSex(ChatActivity activity, int receiverSex) {
        activity.receiverSex = receiverSex;
        return receiverSex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getWindow().setStatusBarColor(ColorUtils.getColor(R.color.black));
        // Intent extras must be read first: updateUserInfo in initData and addChatFragment both
        // use the receiver fields, and updateUserInfo also needs the views found in initView.
        initIntent(getIntent());
        initView();
        initData();
        addChatFragment();
        getWindow();
    }

    /**
     * Missing string extras leave the fields null and missing int extras give 0. A launch without
     * extras therefore shows the male icon and passes a voiceId of 0, and startWithUser with a
     * null user supplies only r_acc.
     */
    public final void initIntent(Intent intent) {
        receiverAccount = intent.getStringExtra("r_acc");
        historyMsgId = intent.getStringExtra("history_msg_id");
        voiceId = intent.getIntExtra("s_voice_id", 0);
        receiverInfo = intent.getStringExtra("r_info");
        receiverName = intent.getStringExtra("r_name");
        receiverSex = intent.getIntExtra("r_sex", 0);
        receiverAvatar = intent.getStringExtra("r_avatar");
    }

    public final void initView() {
        receiverNameView = findViewById(R.id.tv_receiver_name);
        avatarView = findViewById(R.id.iv_avatar);
        infoView = findViewById(R.id.tv_info);
        sexView = findViewById(R.id.iv_receiver_sex);
        ImageView backBtn = findViewById(R.id.iv_back);
        ImageView moreBtn = findViewById(R.id.iv_more);
        backBtn.setOnClickListener(v -> {
            finish();
        });
        moreBtn.setOnClickListener(this::showMorePopup);
    }

    public void initData() {
        // Draws the header from the Intent values at once; the server profile requested below may
        // later overwrite the name, avatar and sex.
        updateUserInfo();
        // The ViewModel is scoped to this activity, so it survives configuration changes and is
        // shared by the observers registered here.
        chatViewModel = new ViewModelProvider(this).get(ChatViewModel.class);
        // Without the IM SDK there is no conversation to look up.
        if (IMHelper.getInstance().isSDKInit()) {
            // Stays null when the SDK is not initialised; the contact_change observer below then
            // finishes the activity.
            conversation = IMHelper.getInstance().getChatManager().getConversation(receiverAccount);
        }

        LiveDataBus eventBus = LiveDataBus.get();

        // Every ViewModel result passes through handleResult, so all of them share the same
        // loading, error toast and success handling.
        //从服务器获取用户信息
        chatViewModel.getUserInfo(receiverAccount);
        chatViewModel.getUserInfoObservable().observe(ChatActivity.this, result -> handleResult(result, new OnResourceParseCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean user) {
                // The chat profile replaces the header's name, avatar and sex; the info line stays.
                setReceiverName(ChatActivity.this, user.getDisplayName());
                setReceiverAvatar(ChatActivity.this, user.getAvatarFilePath());
                setReceiverSex(ChatActivity.this, user.getSex());
                refreshUserInfo(ChatActivity.this);
            }
        }));

        // One observable reports both adding to and removing from the black list; the popup reads
        // the state again when it opens.
        chatViewModel.getBlackListObservable().observe(ChatActivity.this, result -> handleResult(result, new OnResourceParseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean done) {
            }
        }));

        eventBus.with("message_forward", EaseEvent.class).observe(ChatActivity.this, new Observer<EaseEvent>() {
            @Override
            public void onChanged(@Nullable EaseEvent event) {
                if (event == null) {
                    return;
                }
                event.isMessageChange();
            }
        });

        eventBus.with("contact_change", EaseEvent.class).observe(ChatActivity.this, new Observer<EaseEvent>() {
            @Override
            public void onChanged(@Nullable EaseEvent event) {
                if (event == null) {
                    return;
                }
                // In this class conversation is assigned only in initData, so a contact change
                // closes the screen exactly when that lookup left it null; a non-null conversation
                // keeps the activity open.
                if (conversation == null) {
                    ChatActivity.this.finish();
                }
            }
        });
    }

    public final void updateUserInfo() {
        infoView.setText(receiverInfo);
        receiverNameView.setText(receiverName);
        // Example: startWithUser maps SDK gender 1 to 0, so that user gets sex_male; any other
        // gender becomes 1 and gets sex_female.
        sexView.setImageResource(receiverSex == 0 ? R.drawable.sex_male : R.drawable.sex_female);
        // Glide is bound to avatarView, shows ease_default_avatar while loading and rounds the
        // corners by 3dp converted to pixels.
        Glide.with(avatarView).load(receiverAvatar)
                .placeholder(R.drawable.ease_default_avatar)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(3f))))
                .into(avatarView);
    }

    public final void addChatFragment() {
        chatFragment = new ChatFragment();
        // The voice id goes in through a setter rather than the arguments Bundle.
        chatFragment.setVoiceId(voiceId);
        Bundle args = new Bundle();
        args.putString("conversationId", receiverAccount);
        args.putInt("chatType", chatType);
        args.putString("history_msg_id", historyMsgId);
        // The app has no setting for roaming history: messages load from the device.
        args.putBoolean("isRoaming", false);
        chatFragment.setArguments(args);
        // replace removes any fragment already in fl_fragment, and the tag chat lets the fragment
        // manager find this one again.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, chatFragment, "chat").commit();
    }

    public final void showMorePopup(View view) {
        // The popup view and its listeners are built once; later calls only reset item visibility
        // and show the popup again.
        if (morePopupWindow == null) {
            View popupView = LayoutInflater.from(this).inflate(R.layout.popup_more_action, null);
            LinearLayout addBlackBtn = popupView.findViewById(R.id.ll_add_to_black_list);
            LinearLayout deleteBtn = popupView.findViewById(R.id.ll_delete);
            LinearLayout cancelBtn = popupView.findViewById(R.id.ll_cancel);
            LinearLayout deleteBlackBtn = popupView.findViewById(R.id.ll_delete_from_black_list);
            addBlackBtn.setOnClickListener(this::onPopupItemClick);
            deleteBtn.setOnClickListener(this::onPopupItemClick);
            cancelBtn.setOnClickListener(this::onPopupItemClick);
            deleteBlackBtn.setOnClickListener(this::onPopupItemClick);
            // Being focusable and having a background drawable lets a touch outside the popup or
            // the Back key dismiss it.
            morePopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            morePopupWindow.setBackgroundDrawable(new ColorDrawable());
        }
        // 判断是否已经拉黑过此用户
        View contentView = morePopupWindow.getContentView();
        LinearLayout blackView = contentView.findViewById(R.id.ll_add_to_black_list);
        LinearLayout deleteBlackView = contentView.findViewById(R.id.ll_delete_from_black_list);
        // Exactly one of the two black-list items is visible: a listed account shows only the
        // remove item, otherwise only the add item shows. The list is queried once for each item.
        blackView.setVisibility(chatViewModel.isUserInBlackList(receiverAccount) ? View.GONE : View.VISIBLE);
        deleteBlackView.setVisibility(chatViewModel.isUserInBlackList(receiverAccount) ? View.VISIBLE : View.GONE);
        // Offsets are dp converted to pixels: 93dp to the left of and 7dp below the anchor's
        // bottom-left corner.
        morePopupWindow.showAsDropDown(view, SizeUtils.dp2px(-93f), SizeUtils.dp2px(7f));
    }

    public final void onPopupItemClick(View view) {
        int viewID = view.getId();
        // Any other id, such as the cancel item, only reaches the dismiss below.
        if (viewID == R.id.ll_delete) {//删除
            chatViewModel.deleteConversationById(receiverAccount);
        } else if (viewID == R.id.ll_add_to_black_list) {//加入黑名单
            chatViewModel.addUserToBlackList(receiverAccount);
        } else if (viewID == R.id.ll_delete_from_black_list) {//移出黑名单
            chatViewModel.removeUserToBlackList(receiverAccount);
        }
        morePopupWindow.dismiss();
    }

    /**
     * Null responses are ignored, as is any status other than the three handled. SUCCESS and ERROR
     * both hide loading first. ERROR shows its message as a toast unless the callback's
     * hideErrorMsg is set, then calls onError. LOADING forwards any partial data to onLoading.
     */
    public <T> void handleResult(Resource<T> response, @NonNull OnResourceParseCallback<T> callback) {
        if (response == null) {
            return;
        }
        Status status = response.status;
        if (status == Status.SUCCESS) {
            callback.hideLoading();
            callback.onSuccess(response.data);
        } else if (status == Status.ERROR) {
            callback.hideLoading();
            if (!callback.hideErrorMsg) {
                ToastUtil.show(response.getMessage());
            }
            callback.onError(response.errorCode, response.getMessage());
        } else if (status == Status.LOADING) {
            callback.onLoading(response.data);
        }
    }

    @Override
    public void onChatError(int code, String errorMsg) {
        ToastUtil.show(errorMsg);
    }

    @Override
    public void onOtherTyping(String action) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d("on onPause");
        // Removes every observer this activity holds on the two LiveDataBus keys that initData
        // registers.
        LiveDataBus.get().with("contact_change", EaseEvent.class).removeObservers(this);
        LiveDataBus.get().with("message_forward", EaseEvent.class).removeObservers(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Builds the launch Intent from a UserBean; its keys must match those read in initIntent.
     * r_info becomes the age, a fixed suffix and a space, then the constellation or nothing. With
     * a null constellation only the age part and its trailing space remain.
     */
    public static void startWithContact(Context context, int voiceId, UserBean contact) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("r_name", contact.getDisplayName());
        intent.putExtra("r_acc", contact.getAccount());
        intent.putExtra("r_avatar", contact.getAvatarFilePath());
        intent.putExtra("s_voice_id", voiceId);
        intent.putExtra("r_sex", contact.getSex());
        String sexInfo = contact.getConstellation();
        intent.putExtra("r_info", contact.getAge() + "岁 " + (sexInfo == null ? "" : sexInfo));
        context.startActivity(intent);
    }

    /**
     * conversationId doubles as the receiver account. Without userInfo only r_acc is sent, so the
     * header starts with null text and sex 0 until the server profile arrives. SDK gender 1 maps
     * to 0 and every other value to 1, and the birth field fills r_info.
     */
    public static void startWithUser(Context context, String conversationId, EaseUser userInfo) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("r_acc", conversationId);
        if (userInfo != null) {
            intent.putExtra("r_name", userInfo.getNickname());
            intent.putExtra("r_sex", userInfo.getGender() == 1 ? 0 : 1);
            intent.putExtra("r_avatar", userInfo.getAvatar());
            intent.putExtra("r_info", userInfo.getBirth());
        }
        context.startActivity(intent);
    }

}
