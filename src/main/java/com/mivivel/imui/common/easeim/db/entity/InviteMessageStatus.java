package com.mivivel.imui.common.easeim.db.entity;

/**
 * The state of a contact notification (a system message's "status"): the contact events made on
 * another device of the same account.
 */
public enum InviteMessageStatus {
    /**
     * Status texts are parsed with valueOf, so renaming a constant breaks parsing of stored
     * messages.
     */
    MULTI_DEVICE_CONTACT_ACCEPT,
    MULTI_DEVICE_CONTACT_DECLINE,
    MULTI_DEVICE_CONTACT_BAN,
    MULTI_DEVICE_CONTACT_ALLOW
}
