package com.mivivel.imui.common.easeim.manager;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.imui.common.easeim.db.entity.InviteMessageStatus;

import java.util.Map;

/**
 * Texts of the IM system messages (EaseIM demo's PushAndMessageHelper).
 */
public class PushAndMessageHelper {

    /**
     * The text of a contact notification, from its "from" and "status" fields.
     */
    public static String getSystemMessage(Map<String, Object> ext) {
        String from = (String) ext.get("from");
        // status must hold a constant's exact name. valueOf throws NullPointerException when it is
        // missing and IllegalArgumentException for any other text.
        switch (InviteMessageStatus.valueOf((String) ext.get("status"))) {
            case MULTI_DEVICE_CONTACT_ACCEPT:
                return StringUtils.getString(R.string.im_multi_device_contact_accept, from);
            case MULTI_DEVICE_CONTACT_DECLINE:
                return StringUtils.getString(R.string.im_multi_device_contact_decline, from);
            case MULTI_DEVICE_CONTACT_BAN:
                return StringUtils.getString(R.string.im_multi_device_contact_ban, from);
            // MULTI_DEVICE_CONTACT_ALLOW is the only constant left, so the default is its case.
            default:
                return StringUtils.getString(R.string.im_multi_device_contact_allow, from);
        }
    }
}
