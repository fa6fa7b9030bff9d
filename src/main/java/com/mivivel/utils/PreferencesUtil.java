/*
 * Persists small app settings in SharedPreferences, with each setting in its own private file
 * under a short key. Four getPreferences and four setPreferences overloads handle int, long,
 * String and boolean values, and the named accessors call them with their own file and key.
 * Boolean flags are stored as int 1 or 0 and read back as "equals 1", so a flag that was never set
 * reads false. All writes use apply.
 */
package com.mivivel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.PathUtils;
import com.mivivel.MainApplication;

/**
 * 配置文件工具类
 */
@SuppressWarnings("unused")
public class PreferencesUtil {

    /**
     * Each of these constants names a separate preferences file; the short constants declared
     * further down are the keys inside them.
     */
    private static final String SCREEN_LOCK_STATUS = "screenLockStatus";
    private static final String FLOAT_WINDOW_STATUS = "FloatWindowStatus";
    private static final String PLAY_DELAY_DURATION = "PlayDelayDuration";
    private static final String DEVICE_INFO = "DeviceInfo";
    private static final String FLOW_TRACK_CODE = "flowTrackCode";
    private static final String AGREEMENT_SETTING = "Agreement";
    private static final String APPLY_FLOAT_WINDOW_AUTHORIZATION = "applyAuthorization";
    private static final String USING_DIALOG_NO_LONGER_NOTICE = "noLongerNotice";
    private static final String GET_TUTORIAL_DIALOG_SHOW = "getTutorial";
    private static final String FLOAT_SETTING_FIRST = "floatSettingFirst";
    private static final String STAMPS_REWARD_TIMES = "stampsReward";
    private static final String DUB_RED_POINT_FIRST = "redPoint";
    private static final String TAG_FOR_DAILY_WEATHER = "dailyWeather";
    private static final String DAILY_FREE_AHEAD_SHOW = "freeAheadShow";
    private static final String MUSIC_FATE_SETTING = "musicFateSetting";

    /**
     * Opens the named file on every call. getInt throws ClassCastException if the key holds a
     * value of another type, so a key must always be written and read with the same overload.
     */
    public static int getPreferences(String spName, String key, int defVal) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(spName,
            Context.MODE_PRIVATE);
        return spf.getInt(key, defVal);
    }

    public static long getPreferences(String spName, String key, long defVal) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(spName,
            Context.MODE_PRIVATE);
        return spf.getLong(key, defVal);
    }

    /**
     * Returns defVal when the key is absent, including a null defVal.
     */
    public static String getPreferences(String spName, String key, String defVal) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(spName,
            Context.MODE_PRIVATE);
        return spf.getString(key, defVal);
    }

    public static boolean getPreferences(String spName, String key, boolean defVal) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(spName,
            Context.MODE_PRIVATE);
        return spf.getBoolean(key, defVal);
    }

    /**
     * apply updates the in-memory copy at once and writes the file to disk asynchronously, without
     * reporting write errors.
     */
    public static void setPreferences(String spName, String key, int intVal) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(spName,
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(key, intVal);
        editor.apply();
    }

    public static void setPreferences(String spName, String key, long longVal) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(spName,
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putLong(key, longVal);
        editor.apply();
    }

    public static void setPreferences(String spName, String key, String stringVal) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(spName,
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(key, stringVal);
        editor.apply();
    }

    public static void setPreferences(String spName, String key, boolean booleanVal) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(spName,
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(key, booleanVal);
        editor.apply();
    }



    /**
     * Device details share one file keyed by the caller's tag; a missing tag reads as "".
     */
    public static String getDeviceInfo(String tag) {
        SharedPreferences settings = MainApplication.getInstance().getSharedPreferences
            (DEVICE_INFO, Context
                .MODE_PRIVATE);
        return settings.getString(tag, "");
    }

    /**
     * Writes into the same file that getDeviceInfo reads, under the given tag.
     */
    public static void setDeviceInfo(String tag, String info) {
        SharedPreferences settings = MainApplication.getInstance().getSharedPreferences
            (DEVICE_INFO, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(tag, info);
        editor.apply();
    }


    /**
     * Key inside the FLOAT_WINDOW_STATUS file.
     */
    private static final String fws = "fws";

    /**
     * 保存悬浮窗开关状态
     */
    public static void setFloatWindowStatus(boolean isOn) {


        // Stored as 1 for on and 0 for off.
        setPreferences(FLOAT_WINDOW_STATUS, fws, isOn ? 1 : 0);
        PathUtils.getExternalDocumentsPath();


    }

    /**
     * 获取悬浮窗开关状态
     */
    public static boolean getFloatWindowStatus() {
        // Only a stored 1 counts as on; a missing value falls back to 0 and reads false.
        return getPreferences(FLOAT_WINDOW_STATUS, fws, 0) == 1;
    }


    private static final String sls = "sls";

    /**
     * 保存是否使用口播锁屏
     */
    public static void setScreenLockStatus(boolean isSwitch) {
        setPreferences(SCREEN_LOCK_STATUS, sls, isSwitch ? 1 : 0);
    }

    /**
     * 获取口播锁屏信息
     */
    public static boolean getScreenLockStatus() {
        // Same 1/0 convention as the float window status; false until set.
        return getPreferences(SCREEN_LOCK_STATUS, sls, 0) == 1;
    }


    private static final String pdd = "pdd";

    /**
     * 保存回放延时时长
     */
    public static void setPlayDelayDuration(int Duration) {
        setPreferences(PLAY_DELAY_DURATION, pdd, Duration);
    }

    /**
     * 获取回放延时时长，默认2
     */
    public static int getPlayDelayDuration() {
        // Returns 2 until a duration has been saved.
        return getPreferences(PLAY_DELAY_DURATION, pdd, 2);
    }


    private static final String ftc = "ftc";

    /**
     * 保存用户流量字段
     */
    public static void setFlowTrackCode(String flowTrackCode) {
        // Stored as a plain string.
        setPreferences(FLOW_TRACK_CODE, ftc, flowTrackCode);
    }

    /**
     * 获取用户流量字段
     */
    public static String getFlowTrackCode() {
        // Returns null, not "", when no code has been saved.
        return getPreferences(FLOW_TRACK_CODE, ftc, null);
    }


    private static final String as = "as";

    /**
     * 用来保存是否同意用户协议和隐私政策
     */
    public static void setAgreementSetting(boolean isAgree) {
        setPreferences(AGREEMENT_SETTING, as, isAgree ? 1 : 0);
    }

    /**
     * 获取用户协议和隐私政策
     */
    public static boolean getAgreementSetting() {
        // Reads false until setAgreementSetting(true) has been called.
        return getPreferences(AGREEMENT_SETTING, as, 0) == 1;
    }


    private static final String afwa = "afwa";

    /**
     * 保存悬浮窗授权申请状态
     */
    public static void setApplyAuthorization(boolean isPg) {
        setPreferences(APPLY_FLOAT_WINDOW_AUTHORIZATION, afwa, isPg ? 1 : 0);
    }

    /**
     * 获取悬浮窗授权申请状态
     */
    public static boolean getApplyAuthorization() {
        // Uses the same 1/0 convention as the other flags; reads false until saved.
        return getPreferences(APPLY_FLOAT_WINDOW_AUTHORIZATION, afwa, 0) == 1;
    }


    private static final String udnln = "udnln";

    /**
     * 使用弹窗是否继续提示
     */
    public static void setUsingDialogSelectedStatus(boolean isc) {
        setPreferences(USING_DIALOG_NO_LONGER_NOTICE, udnln, isc ? 1 : 0);
    }

    /**
     * 使用弹窗是否继续提示
     */
    public static boolean getUsingDialogSelectedStatus() {
        // Reads false until setUsingDialogSelectedStatus(true) has been called.
        return getPreferences(USING_DIALOG_NO_LONGER_NOTICE, udnln, 0) == 1;
    }


    private static final String gtds = "gtds";

    /**
     * 保存使用教程弹窗是否已显示
     */
    public static void setGetTutorialDialogShow(boolean isStd) {
        setPreferences(GET_TUTORIAL_DIALOG_SHOW, gtds, isStd ? 1 : 0);
    }

    /**
     * 获取使用教程弹窗是否已显示
     */
    public static boolean getGetTutorialDialogShow() {
        // Reads false until setGetTutorialDialogShow(true) has been called.
        return getPreferences(GET_TUTORIAL_DIALOG_SHOW, gtds, 0) == 1;
    }


    private static final String fsf = "fsf";

    /**
     * 保存虚拟悬浮窗首次进入设置 是否进入
     */
    public static void setFirstJoinFloatViewSetting(boolean isSwitch) {
        setPreferences(FLOAT_SETTING_FIRST, fsf, isSwitch ? 1 : 0);
    }

    /**
     * 获取虚拟悬浮窗首次进入设置 是否进入
     */
    public static boolean getFirstJoinFloatViewSetting() {
        // Reads false until setFirstJoinFloatViewSetting(true) has been called.
        return getPreferences(FLOAT_SETTING_FIRST, fsf, 0) == 1;
    }


    private static final String srt = "srt";

    /**
     * 获取是否已领取印记奖励
     */
    public static boolean getStampsReward() {
        // Reads false until setStampsReward(true) has been called.
        return getPreferences(STAMPS_REWARD_TIMES, srt, 0) == 1;
    }

    /**
     * 保存是否已领取印记奖励
     */
    public static void setStampsReward(boolean complete) {
        setPreferences(STAMPS_REWARD_TIMES, srt, complete ? 1 : 0);
    }


    private static final String drpf = "drpf";

    /**
     * 是否显示小红点
     */
    public static boolean getRedPoint() {
        // Returns the flag stored by setRedPoint; false when never set.
        return getPreferences(DUB_RED_POINT_FIRST, drpf, 0) == 1;
    }

    /**
     * 存储小红点状态
     */
    public static void setRedPoint(boolean isShowed) {
        setPreferences(DUB_RED_POINT_FIRST, drpf, isShowed ? 1 : 0);
    }

    private static final String tfdw = "tfdw";
    /**
     * The weather data is stored as the raw string passed in, replacing the previous one.
     */
    public static void updateDailyWeatherData(String weatherData){
        setPreferences(TAG_FOR_DAILY_WEATHER,tfdw,weatherData);
    }

    public static String getDailyWeatherData(){
        // Returns "" when nothing has been stored.
        return getPreferences(TAG_FOR_DAILY_WEATHER,tfdw,"");
    }

    private static final String dfas = "dfas";
    /**
     * Compares the stored int with the current DateUtil.getFormatDate() value and returns true
     * when they differ. With nothing stored the saved value is 0, so this is true unless
     * getFormatDate returns 0.
     */
    public static boolean isDailyFreeAheadShow(){
        int oldTime = getPreferences(DAILY_FREE_AHEAD_SHOW,dfas,0);
        return oldTime != DateUtil.getFormatDate();
    }

    public static void updateDailyFreeAheadShow(){
        // Records the current date value, so isDailyFreeAheadShow returns false until
        // getFormatDate returns a different value.
        setPreferences(DAILY_FREE_AHEAD_SHOW,dfas,DateUtil.getFormatDate());
    }

    private static final String mfsf = "mfsf";

    /**
     * 音遇列表筛选的性别：0 全部，1 男，2 女
     */
    public static int getMusicFateSettingFilters() {
        // Returns 0 when no filter has been saved.
        return getPreferences(MUSIC_FATE_SETTING, mfsf, 0);
    }

    public static void setMusicFateSettingFilters(int sex) {
        // Stores the given int as is; the setter does not limit it to 0, 1 or 2.
        setPreferences(MUSIC_FATE_SETTING, mfsf, sex);
    }

}
