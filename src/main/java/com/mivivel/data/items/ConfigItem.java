/*
 * Holds the app configuration that fastjson fills from a JSON object, one field per key, each read
 * and written through a plain getter and setter. Keys are matched to setter names except where
 * @JSONField gives the key explicitly. Any key missing from the JSON leaves its field at the Java
 * default: 0 for the int fields and null for the String fields. No method does more than read or
 * store a single field, so callers must handle those defaults themselves.
 */
package com.mivivel.data.items;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;

public class ConfigItem extends BaseItem {


    /**
     * Like the other int fields, this stays 0 when the JSON has no matching key, so 0 is also what
     * callers see for an absent value.
     */
    private int uiType;
    private String serviceContact;
    @JSONField(name = "shareUrl")
    private String shareUrl;
    @JSONField(name = "shareText")
    private String shareText;
    /**
     * The JSON key here starts with a capital letter while the field does not, so the annotation
     * is what links "AuditMode" in the payload to this field.
     */
    @JSONField(name = "AuditMode")
    private int auditMode;

    /**
     * Like the other String fields, this stays null when the key is absent, so callers must check
     * for null before using it.
     */
    private String callNumber;
    private String addFriendBttomText;
    private String rechargeTopText;
    private int adConfig;

    /**
     * The annotation keeps the JSON key as "bdyy" for this field, whatever its accessors are
     * called.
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
    /**
     * The getter name does not match the setter name, so code that reads this value must call
     * getBdyyStr rather than a getBdyy method.
     */
    public String getBdyyStr(){return bdyy;}

    /**
     * The ad network the server chooses (1 Pangle, 2 Baidu, 3 GDT); 0 when the config names none.
     */
    public int getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(int adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * This field and those declared below it are placed after the getters, but they map from JSON
     * exactly like the fields at the top, through their setters.
     */
    private int appMode;

    public int getAppMode() {
        return appMode;
    }

    public void setAppMode(int appMode) {
        this.appMode = appMode;
    }

    private int showStamps;

    public int getShowStamps() {
        return showStamps;
    }

    public void setShowStamps(int showStamps) {
        this.showStamps = showStamps;
    }

    private String promoteConfig;

    public String getPromoteConfig() {
        return promoteConfig;
    }

    public void setPromoteConfig(String promoteConfig) {
        this.promoteConfig = promoteConfig;
    }

    private String videoTutorialUrl;

    public String getVideoTutorialUrl() {
        return videoTutorialUrl;
    }

    public void setVideoTutorialUrl(String videoTutorialUrl) {
        this.videoTutorialUrl = videoTutorialUrl;
    }

    private String cashOutQQ;

    public String getCashOutQQ() {
        return cashOutQQ;
    }

    public void setCashOutQQ(String cashOutQQ) {
        this.cashOutQQ = cashOutQQ;
    }

    private String discountQQ;

    public String getDiscountQQ() {
        return discountQQ;
    }

    public void setDiscountQQ(String discountQQ) {
        this.discountQQ = discountQQ;
    }

    /**
     * These three int values are stored exactly as received; nothing in this class checks their
     * range or how they relate to each other.
     */
    private int vipDisVisible;

    public int getVipDisVisible() {
        return vipDisVisible;
    }

    public void setVipDisVisible(int vipDisVisible) {
        this.vipDisVisible = vipDisVisible;
    }

    private int vipDisFreeVisible;

    public int getVipDisFreeVisible() {
        return vipDisFreeVisible;
    }

    public void setVipDisFreeVisible(int vipDisFreeVisible) {
        this.vipDisFreeVisible = vipDisFreeVisible;
    }

    private int vipDisShowTime;

    public int getVipDisShowTime() {
        return vipDisShowTime;
    }

    public void setVipDisShowTime(int vipDisShowTime) {
        this.vipDisShowTime = vipDisShowTime;
    }

    /**
     * Stored as the raw string from the config; this class neither validates nor trims it.
     */
    private String wxAppId;

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    private String wxDownloadUrl;

    public String getWxDownloadUrl() {
        return wxDownloadUrl;
    }

    public void setWxDownloadUrl(String wxDownloadUrl) {
        this.wxDownloadUrl = wxDownloadUrl;
    }
}
