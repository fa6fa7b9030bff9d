package com.mivivel.data.items;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;

public class ConfigItem extends BaseItem {


    private int uiType;
    private String serviceContact;
    @JSONField(name = "shareUrl")
    private String shareUrl;
    @JSONField(name = "shareText")
    private String shareText;
    /**
     * The key keeps the capital A, so a lowercase "auditMode" key would not fill this field.
     */
    @JSONField(name = "AuditMode")
    private int auditMode;

    private String callNumber;
    private String addFriendBttomText;
    private String rechargeTopText;
    private int adConfig;

    /**
     * Exposed through getBdyyStr, not getBdyy, so fastjson serialization may not write it under
     * "bdyy".
     */
    @JSONField(name = "bdyy")
    private String bdyy;

    public int getUiType() {
        return uiType;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    public String getServiceContact() {
        return serviceContact;
    }

    public void setServiceContact(String serviceContact) {
        this.serviceContact = serviceContact;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public int getAuditMode() {
        return auditMode;
    }

    public void setAuditMode(int auditMode) {
        this.auditMode = auditMode;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getAddFriendBttomText() {
        return addFriendBttomText;
    }

    public void setAddFriendBttomText(String addFriendBttomText) {
        this.addFriendBttomText = addFriendBttomText;
    }

    public String getRechargeTopText() {
        return rechargeTopText;
    }

    public void setRechargeTopText(String rechargeTopText) {
        this.rechargeTopText = rechargeTopText;
    }

    public void setBdyy(String bdyy){this.bdyy = bdyy;}
    public String getBdyyStr(){return bdyy;}

    /**
     * There is no setter, so only deserialization or subclass code can set this value; it stays 0
     * otherwise.
     */
    public int getAdConfig() {
        return adConfig;
    }
}
