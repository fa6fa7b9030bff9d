/*
 * Adjusts the text row's read-receipt label after the base class sets up the view. When the SDK
 * requires acks and the current user sent the row, the label shows read or unread with a matching
 * colour. An acked message also hides the delivered indicator.
 */
package com.mivivel.imui.view;

import android.content.Context;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;

import com.blankj.utilcode.util.ColorUtils;
import com.mivivel.R;

public class ChatRowText extends EaseChatRowText {

    public ChatRowText(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    public void onSetUpView() {
        super.onSetUpView();
        // Rows received from others, or rows without an ackedView, keep whatever the base class
        // set.
        if (EMClient.getInstance().getOptions().getRequireAck()) {
            if (ackedView != null) {
                if (isSender()) {
                    ackedView.setVisibility(View.VISIBLE);
                    if (message.isAcked()) {
                        if (deliveredView != null) {
                            deliveredView.setVisibility(View.INVISIBLE);
                        }
                        ackedView.setText("已读");
                        ackedView.setTextColor(ColorUtils.getColor(R.color.chat_read_ack));
                    } else {
                        ackedView.setText("未读");
                        ackedView.setTextColor(ColorUtils.getColor(R.color.chat_unread_ack));
                    }
                }
            }
        }
    }
}
