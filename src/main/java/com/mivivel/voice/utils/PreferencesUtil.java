/*
 * Reads and writes small app settings in SharedPreferences files, each opened in private mode from
 * the MainApplication singleton. The generic getPreferences and setPreferences overloads choose
 * the typed getter or putter from the Java type of the default or value argument. Each named
 * setting lives in its own file under a short key. Every boolean flag is stored as int 1 or 0, so
 * its getter returns true only when it reads exactly 1 and returns false when the entry is
 * missing. All writes go through apply.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivel.voice.MainApplication;

public class PreferencesUtil {

    //设备类型文件名
    private static final String DEVICE_INFO = "DeviceInfo";
    // 播放音频延时的sp存储
    private static final String PLAY_DELAY_DURATION = "PlayDelayDuration";
    // 音频播客模式的sp存储
    private static final String AUDIO_MODE = "audioMode";
    // 开启和关闭悬浮窗的sp存储文件
    private static final String FLOAT_WINDOW_STATUS = "FloatWindowStatus";
    // 通知开启关闭的sp存储文件
    private static final String NOTIFICATION_SETTING = "Notification";
    // 协议设置的sp存储文件
    private static final String AGREEMENT_SETTING = "Agreement";
    // 使用说明tips不再提示设置的sp存储文件
    private static final String USING_DIALOG_NO_LONGER_NOTICE = "noLongerNotice";
    private static final String SP_KEY_USER_IS_VIP = "VIPKey";
    //是否打开悬浮如申请dialog授权
    private static final String APPLY_FLOAT_WINDOW_AUTHORIZATION = "applyAuthorization";
    private static final String FLOAT_SETTING_FIRST = "floatSettingFirst";
    private static final String GET_TUTORIAL_DIALOG_SHOW="getTutorial";

    /**
     * int preference
     */
    public static int getPreferences(String sharedPreferencesName, String key, int default_) {
        // The overload is picked from the static type of default_. A literal 0 selects this int
        // version, which is why every flag getter below reads ints.
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        // getInt throws ClassCastException if the key holds a value of another type, so a key read
        // here must only ever be written through the int setter.
        return sharedPreferences.getInt(key, default_);
    }

    /**
     * long preference
     */
    public static long getPreferences(String sharedPreferencesName, String key, long default_) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, default_);
    }

    /**
     * String preference
     */
    public static String getPreferences(String sharedPreferencesName, String key, String default_) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, default_);
    }

    /**
     * boolean preference
     */
    public static boolean getPreferences(String sharedPreferencesName, String key, boolean default_) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, default_);
    }

    /**
     * int preference
     */
    public static void setPreferences(String sharedPreferencesName, String key, int intValue) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, intValue);
        // apply updates the in-memory copy at once, so a read right after sees the new value. The
        // disk write happens in the background and reports no failure.
        editor.apply();
    }

    /**
     * long preference
     */
    public static void setPreferences(String sharedPreferencesName, String key, long longValue) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, longValue);
        editor.apply();
    }

    /**
     * String preference
     */
    public static void setPreferences(String sharedPreferencesName, String key, String stringValue) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, stringValue);
        editor.apply();
    }

    /**
     * boolean preference
     */
    public static void setPreferences(String sharedPreferencesName, String key, boolean boolValue) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, boolValue);
        editor.apply();
    }

    /**
     * 获取设备信息
     *
     * @param name 设备信息类型
     */
    public static String getDeviceInfo(String name) {
        // Mode 0 equals Context.MODE_PRIVATE, so this opens the same file the generic helpers
        // would.
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(DEVICE_INFO, 0);
        // A missing entry comes back as an empty string, not null.
        return sp.getString(name, "");
    }

    /**
     * 保存设备信息
     *
     * @param name  设备信息类型
     * @param value 设备信息内容
     */
    public static void setDeviceInfo(String name, String value) {
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(DEVICE_INFO, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * 设置悬浮窗开关状态
     */
    public static void setFloatWindowStatus(boolean status_) {
        // For example, setFloatWindowStatus(true) stores fws=1 in the FloatWindowStatus file, and
        // getFloatWindowStatus then returns true.
        setPreferences(FLOAT_WINDOW_STATUS, "fws", status_ ? 1 : 0);
    }
    private static boolean defFloatWindowStatus = false;
    /**
     * 获取悬浮窗开关状态
     */
    public static boolean getFloatWindowStatus() {
        // An absent key reads as the default 0, so the window reports off until it is set. Any
        // stored value other than 1 also counts as off.
        return getPreferences(FLOAT_WINDOW_STATUS, "fws", 0) == 1;
    }

    /**
     * @param delay 设置延时
     */
    public static void setPlayDelayDuration(int delay) {
        // The value is stored unchanged with no range check. Before the first call, the getter
        // returns 0.
        setPreferences(PLAY_DELAY_DURATION, "pdd", delay);
    }

    /**
     * @return delay 获取延时
     */
    public static int getPlayDelayDuration() {
        return getPreferences(PLAY_DELAY_DURATION, "pdd", 0);
    }

    /***
     * 设置协议信息
     * */
    public static void setAgreementSetting(boolean isAgreed) {
        setPreferences(AGREEMENT_SETTING, "as", isAgreed ? 1 : 0);
    }

    /***
     * 获取是否同意协议信息
     * @return true 同意；false 不同意
     */
    public static boolean getAgreementSetting() {
        // Returns false until setAgreementSetting(true) has run, because the default 0 never
        // equals 1.
        return getPreferences(AGREEMENT_SETTING, "as", 0) == 1;
    }

    /**
     * 设置是否打开对话框引导申请悬浮窗授权
     */
    public static void setApplyAuthorization(boolean status) {
        // Uses the key afwa, which must match the key the getter below reads, or the flag would
        // always read as unset.
        setPreferences(APPLY_FLOAT_WINDOW_AUTHORIZATION, "afwa", status ? 1 : 0);
    }

    /**
     * 获取是否打开对话框引导申请悬浮窗授权
     */
    public static boolean getApplyAuthorization() {
        return getPreferences(APPLY_FLOAT_WINDOW_AUTHORIZATION, "afwa", 0) == 1;
    }


    /**
     * 设置使用说明不再提示的状态
     */
    public static void setUsingDialogSelectedStatus(boolean isSelected) {
        // Passing true stores udnln=1, which makes getUsingDialogSelectedStatus return true from
        // then on.
        setPreferences(USING_DIALOG_NO_LONGER_NOTICE, "udnln", isSelected ? 1 : 0);
    }

    /**
     * 获取使用说明不再提示的状态
     */
    public static boolean getUsingDialogSelectedStatus() {
        return getPreferences(USING_DIALOG_NO_LONGER_NOTICE, "udnln", 0) == 1;
    }

    /***
     * 设置通知开启或关闭
     */
    public static void setNotificationSetting(boolean isShow) {
        setPreferences(NOTIFICATION_SETTING, "ns", isShow ? 1 : 0);
    }

    /**
     * 返回设置的通知状态
     *
     * @return true 开启；false 关闭
     */
    public static boolean getNotificationSetting() {
        // On a fresh install this returns false, since the missing key reads as 0.
        return getPreferences(NOTIFICATION_SETTING, "ns", 0) == 1;
    }

    /**
     * 设置是否弹出过领取视频教程dialog
     */
    public static void setGetTutorialDialogShow(boolean isShow) {
        // Passing false writes 0, which reads back the same as never having set the flag.
        setPreferences(GET_TUTORIAL_DIALOG_SHOW, "gtds", isShow ? 1 : 0);
    }

    /**
     * 获取是否弹出过领取视频教程dialog的状态
     *
     * @return true 弹出过；false 未弹出过
     */
    public static boolean getGetTutorialDialogShow() {
        return getPreferences(GET_TUTORIAL_DIALOG_SHOW, "gtds", 0) == 1;
    }

    /**
     * 设置是否第一次进入过设置页
     */
    public static void setFirstJoinFloatViewSetting(boolean isJoin) {
        // Uses the key fsf, which the getter below must match exactly. A mismatch in either place
        // would leave the flag reading false.
        setPreferences(FLOAT_SETTING_FIRST, "fsf", isJoin ? 1 : 0);
    }

    /**
     * 获取是否第一次进入过设置页
     */
    public static boolean getFirstJoinFloatViewSetting() {
        return getPreferences(FLOAT_SETTING_FIRST,"fsf", 0) == 1;
    }
}
