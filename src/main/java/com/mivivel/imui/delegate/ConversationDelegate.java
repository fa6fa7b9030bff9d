package com.mivivel.imui.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.interfaces.OnItemClickListener;
import com.hyphenate.easeui.manager.EaseAtMessageHelper;
import com.hyphenate.easeui.manager.EasePreferenceManager;
import com.hyphenate.easeui.modules.conversation.delegate.EaseDefaultConversationDelegate;
import com.hyphenate.easeui.modules.conversation.model.EaseConversationInfo;
import com.hyphenate.easeui.modules.conversation.model.EaseConversationSetStyle;
import com.hyphenate.easeui.provider.EaseConversationInfoProvider;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseDateUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.mivivel.imui.R;

import java.util.Date;

/**
 * Binds conversation list rows with an extra "more" button and a dot-style unread marker on top of
 * the default delegate.
 */
public class ConversationDelegate extends EaseDefaultConversationDelegate {

    /**
     * Null means more-button taps are ignored; set it before rows are bound so every row gets the
     * listener.
     */
    public OnItemClickListener onMoreClickListener;
    public void setOnClickListener (OnItemClickListener listener) {
        this.onMoreClickListener = listener;
    }
    public ConversationDelegate(EaseConversationSetStyle setModel) {
        super(setModel);
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, String viewType) {
        // Inflated without attaching to the parent so the RecyclerView can add the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_item_row_chat_history, parent, false);
        return new ConversationViewHolder(view, setModel);
    }

    @Override
    public boolean isForViewType(EaseConversationInfo item, int position) {
        // Only rows whose info is an EMConversation reach this delegate; the bind method's cast
        // relies on this check.
        return item != null && item.getInfo() instanceof EMConversation;
    }

    public class ConversationViewHolder extends EaseDefaultConversationDelegate.ViewHolder {
        public ImageView moreBtn;
        public ImageView unread;

        public ConversationViewHolder(View itemView, EaseConversationSetStyle setModel) {
            super(itemView, setModel);
            moreBtn = findViewById(R.id.conversation_more);
            unread = findViewById(R.id.unread_msg);
        }
    }

    @Override
    public void onBindConViewHolder(EaseDefaultConversationDelegate.ViewHolder vh, int position, EaseConversationInfo conversationInfo) {
        // Safe cast only because isForViewType already accepted this item.
        EMConversation conversation = (EMConversation) conversationInfo.getInfo();
        Context context = vh.itemView.getContext();
        String conversationId = conversation.conversationId();

        // A non-empty ext field marks the conversation as pinned; null background is set
        // explicitly so recycled rows drop the highlight.
        vh.listIteaseLayout.setBackground(!TextUtils.isEmpty(conversation.getExtField()) ? ContextCompat.getDrawable(context, R.drawable.ease_conversation_top_bg) : null);
        // Reset first because recycled holders may still show a mention label from another row.
        vh.mentioned.setVisibility(View.GONE);

        int defaultAvatar;
        // Falls back to the raw conversation id when no group or room name is found.
        String username = conversationId;
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            if (EaseAtMessageHelper.get().hasAtMeMsg(conversationId)) {
                vh.mentioned.setText(R.string.were_mentioned);
                vh.mentioned.setVisibility(View.VISIBLE);
            }
            defaultAvatar = R.drawable.ease_group_icon;
            EMGroup group = EMClient.getInstance().groupManager().getGroup(conversationId);
            if(group != null){
                username = group.getGroupName();
            }
        } else if (conversation.getType() == EMConversation.EMConversationType.ChatRoom){
            defaultAvatar = R.drawable.ease_chat_room_icon;
            EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(conversationId);
            if (room != null && !TextUtils.isEmpty(room.getName())) {
                username = room.getName();
            }
        } else {
            defaultAvatar = R.drawable.ease_default_avatar;
        }

        vh.avatar.setImageResource(defaultAvatar);
        vh.name.setText(username);

        EaseConversationInfoProvider infoProvider = EaseIM.getInstance().getConversationInfoProvider();
        if(infoProvider != null) {
            // A provider drawable for this type replaces the built-in default; on load failure
            // Glide shows the type's resource icon.
            Drawable defaultAvatarDrawable = infoProvider.getDefaultTypeAvatar(conversation.getType().name());
            if(defaultAvatarDrawable != null) {
                Glide.with(vh.mContext).load(defaultAvatarDrawable).error(defaultAvatar).into(vh.avatar);
            }
        }


        // 单聊检查是否自定义头像和昵称
        if(conversation.getType() == EMConversation.EMConversationType.Chat){
            EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
            if(userProvider != null) {
                // For single chats username is still the conversation id, so the lookup is keyed
                // by peer id.
                EaseUser user = userProvider.getUser(username);
                if(user != null) {
                    if(!TextUtils.isEmpty(user.getNickname())) {
                        vh.name.setText(user.getNickname());
                    }

                    if(!TextUtils.isEmpty(user.getAvatar())) {
                        // Captures whatever avatar is showing now so a failed remote load keeps it
                        // instead of blanking the view.
                        Drawable avatar = vh.avatar.getDrawable();
                        Glide.with(vh.mContext).load(user.getAvatar()).error(avatar).into(vh.avatar);
                    }
                }
            }

        }

        // Empty conversations skip this block, so message, time and send-state views keep values
        // from a recycled row.
        if (conversation.getAllMsgCount() != 0) {
            // show the content of latest message
            EMMessage lastMessage = conversation.getLastMessage();
            vh.message.setText(EaseSmileUtils.getSmiledText(context,
                    EaseCommonUtils.getMessageDigest(lastMessage, (context))));
            vh.time.setText(EaseDateUtils.getTimestampString(context, new Date(lastMessage.getMsgTime())));

            // 当消息发送方时，设置发送状态
            if (lastMessage.direct() == EMMessage.Direct.SEND && lastMessage.status() == EMMessage.Status.FAIL) {
                vh.mMsgState.setVisibility(View.VISIBLE);
            } else {
                vh.mMsgState.setVisibility(View.GONE);
            }

        }

        // A pending mention takes priority; the unsent draft label and text only show when no
        // mention is displayed.
        if (vh.mentioned.getVisibility() != View.VISIBLE) {
            String unSendMsgInfo = EasePreferenceManager.getInstance().getUnSendMsgInfo(conversationId);
            if(!TextUtils.isEmpty(unSendMsgInfo)){
                vh.mentioned.setText(R.string.were_not_send_msg);
                vh.message.setText(unSendMsgInfo);
                vh.mentioned.setVisibility(View.VISIBLE);
            }
        }
        // Safe because onCreateViewHolder always builds a ConversationViewHolder.
        ConversationViewHolder conHolder = (ConversationViewHolder)vh;
        conHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if(onMoreClickListener != null) {
                    // position is captured at bind time; it can go stale if the list changes
                    // without a rebind.
                    onMoreClickListener.onItemClick(v, position);
                }
            }
        });
        //show unread message count  显示一个红点 当msg大于9  直接一个圆点
        showUnreadNum(vh, conversation.getUnreadMsgCount());
        // More than 9 unread hides the numeric badge and shows only the dot; e.g. 12 unread gives
        // a dot, 5 gives "5".
        if (conversation.getUnreadMsgCount() > 0 && conversation.getUnreadMsgCount() > 9) {
            conHolder.mUnreadMsgNumber.setVisibility(View.GONE);
            conHolder.unread.setVisibility(View.VISIBLE);
        } else {
            conHolder.unread.setVisibility(View.GONE);
        }
    }


}
