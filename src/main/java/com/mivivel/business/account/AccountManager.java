package com.mivivel.business.account;

import android.content.Context;

import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseCallBack;
import com.mivivel.net.NetWork;
import com.mivivel.utils.DateUtil;
import com.mivivel.utils.PreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The signed-in account, kept in preferences: the token pair the backend issued, the user's id
 * and profile, and the VIP end time.
 */
public class AccountManager {

    /**
     * Every value below lives in this one preferences file.
     */
    private static final String ACCOUNT = "account";
    private static final String AUTH = "auth";
    private static final String TOKEN_TYPE = "tokenType";
    private static final String ID = "id";
    private static final String USER_NAME = "userName";
    private static final String VIP_END = "vipEnd";
    private static final String SMS_LOGIN = "smsLogin";
    private static final String FIRST_LOGIN_DONE = "firstLoginDone";
    private static final String LAUNCH_DATE = "launchDate";
    private static final String UNLOCKED_ANCHORS = "unlockedAnchors";
    private static final String GOLD_BALANCE = "goldBalance";
    private static final String GOLD_TOTAL = "goldTotal";
    private static final String DIAMOND_BALANCE = "diamondBalance";
    private static final String DIAMOND_TOTAL = "diamondTotal";
    private static final String FATE_INFO_INIT = "fateInfoInit";
    private static final String UPDATE_STATUS = "updateStatus";
    private static final String AVATAR = "avatar";
    private static final String BIRTH = "birth";
    private static final String GENDER = "gender";
    private static final String CONSTELLATION = "constellation";

    public static String getAuth() {
        return get(AUTH);
    }

    public static void setAuth(String auth) {
        set(AUTH, auth);
    }

    public static String getTokenType() {
        return get(TOKEN_TYPE);
    }

    public static void setTokenType(String tokenType) {
        set(TOKEN_TYPE, tokenType);
    }

    public static String getId() {
        return get(ID);
    }

    public static void setId(String id) {
        set(ID, id);
    }

    /**
     * The user's number as the screens show it.
     */
    public static String getCode() {
        // The same value as getId.
        return getId();
    }

    public static String getUserName() {
        return get(USER_NAME);
    }

    public static void setUserName(String userName) {
        set(USER_NAME, userName);
    }

    /**
     * @param timeStamp the VIP end time, in seconds since the epoch (0: never VIP)
     */
    public static void setTimeStamp(long timeStamp) {
        // Stored in seconds; getVipDateFormat multiplies by 1000 for Date.
        PreferencesUtil.setPreferences(ACCOUNT, VIP_END, timeStamp);
    }

    public static boolean isVip() {
        // VIP while the stored end lies after now; with nothing stored, 0 never does.
        return PreferencesUtil.getPreferences(ACCOUNT, VIP_END, 0L) > DateUtil.getTimestamp();
    }

    /**
     * The VIP end time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getVipDateFormat() {
        long end = PreferencesUtil.getPreferences(ACCOUNT, VIP_END, 0L);
        // Seconds to the milliseconds Date takes, as a long. An end of 0 formats as the epoch in
        // the device's time zone, not as an empty string.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(end * 1000));
    }

    public static boolean isSmsLogin() {
        return PreferencesUtil.getPreferences(ACCOUNT, SMS_LOGIN, false);
    }

    public static void saveSmsLogin(boolean smsLogin) {
        PreferencesUtil.setPreferences(ACCOUNT, SMS_LOGIN, smsLogin);
    }

    /**
     * True until the new-user activation has been reported.
     */
    public static boolean isFistLogin() {
        // Negated, so a fresh install with nothing stored reads as a first login.
        return !PreferencesUtil.getPreferences(ACCOUNT, FIRST_LOGIN_DONE, false);
    }

    public static void finishFistLogin() {
        PreferencesUtil.setPreferences(ACCOUNT, FIRST_LOGIN_DONE, true);
    }

    /**
     * True on the first launch of the day.
     */
    public static boolean isFistLaunch() {
        // True again each day until finishFistLaunch stores that day's value; with nothing stored,
        // the default 0 is compared.
        return PreferencesUtil.getPreferences(ACCOUNT, LAUNCH_DATE, 0) != DateUtil.getFormatDate();
    }

    public static void finishFistLaunch() {
        PreferencesUtil.setPreferences(ACCOUNT, LAUNCH_DATE, DateUtil.getFormatDate());
    }

    /**
     * Forgets the token and the user (the backend answered 401), so the next request for the
     * user logs the device in again; with a callback, that request is made now.
     */
    public static void resetAccountData(BaseCallBack callBack) {
        // Profile fields, earnings, unlocked anchors and the first-login and fate flags are kept.
        setAuth("");
        setTokenType("");
        setId("");
        setUserName("");
        setTimeStamp(0);
        saveSmsLogin(false);
        if (callBack != null) {
            // Runs after the clearing, so it sees the account empty.
            NetWork.requestUserInfo(callBack);
        }
    }

    /**
     * True once the music-fate profile was set up on the backend (/yinyu/userinit).
     */
    public static boolean hasFateInfoInit() {
        return PreferencesUtil.getPreferences(ACCOUNT, FATE_INFO_INIT, false);
    }

    public static void finishFateInfoInit() {
        PreferencesUtil.setPreferences(ACCOUNT, FATE_INFO_INIT, true);
    }

    /**
     * The music-fate profile's update status as the backend gave it; 0 until the profile is known
     * to be filled in.
     */
    public static int getUpdateStatus() {
        return PreferencesUtil.getPreferences(ACCOUNT, UPDATE_STATUS, 0);
    }

    public static void setUpdateStatus(int updateStatus) {
        PreferencesUtil.setPreferences(ACCOUNT, UPDATE_STATUS, updateStatus);
    }

    public static String getAvatar() {
        return get(AVATAR);
    }

    public static void setAvatar(String avatar) {
        set(AVATAR, avatar);
    }

    public static String getBirth() {
        return get(BIRTH);
    }

    public static void setBirth(String birth) {
        set(BIRTH, birth);
    }

    public static int getGender() {
        return PreferencesUtil.getPreferences(ACCOUNT, GENDER, 0);
    }

    public static void setGender(int gender) {
        PreferencesUtil.setPreferences(ACCOUNT, GENDER, gender);
    }

    public static String getConstellation() {
        return get(CONSTELLATION);
    }

    public static void setConstellation(String constellation) {
        set(CONSTELLATION, constellation);
    }

    public static int getGoldBalance() {
        return PreferencesUtil.getPreferences(ACCOUNT, GOLD_BALANCE, 0);
    }

    public static int getGoldTotal() {
        return PreferencesUtil.getPreferences(ACCOUNT, GOLD_TOTAL, 0);
    }

    public static int getDiamondBalance() {
        return PreferencesUtil.getPreferences(ACCOUNT, DIAMOND_BALANCE, 0);
    }

    public static int getDiamondTotal() {
        return PreferencesUtil.getPreferences(ACCOUNT, DIAMOND_TOTAL, 0);
    }

    /**
     * Keeps the earnings that the user info carries.
     */
    public static void setBenefit(int goldBalance, int goldTotal, int diamondBalance, int diamondTotal) {
        // Four separate writes, one per value.
        PreferencesUtil.setPreferences(ACCOUNT, GOLD_BALANCE, goldBalance);
        PreferencesUtil.setPreferences(ACCOUNT, GOLD_TOTAL, goldTotal);
        PreferencesUtil.setPreferences(ACCOUNT, DIAMOND_BALANCE, diamondBalance);
        PreferencesUtil.setPreferences(ACCOUNT, DIAMOND_TOTAL, diamondTotal);
    }

    /**
     * The ids of the voice-package anchors the user unlocked by watching an ad.
     */
    public static Set<String> getUnlockedAnchorSet() {
        // The set the preferences return must not be changed in place; edit a copy.
        return BaseApplication.getInstance().getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE)
                .getStringSet(UNLOCKED_ANCHORS, new HashSet<>());
    }

    public static void addUnlockedAnchor(int anchorId) {
        // Copied because changing the returned set directly may never be saved.
        Set<String> anchors = new HashSet<>(getUnlockedAnchorSet());
        // Stored as text; unlocking the same anchor twice keeps one entry.
        anchors.add(String.valueOf(anchorId));
        BaseApplication.getInstance().getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE).edit()
                .putStringSet(UNLOCKED_ANCHORS, anchors).apply();
    }

    private static String get(String key) {
        // A missing value reads as "", never null.
        return PreferencesUtil.getPreferences(ACCOUNT, key, "");
    }

    private static void set(String key, String value) {
        PreferencesUtil.setPreferences(ACCOUNT, key, value);
    }
}
