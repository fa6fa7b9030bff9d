/*
 * Collects app and device values for request queries and event reports: version, package, channel,
 * OS and model facts, and device identifiers. Values that cannot be read directly are kept in
 * PreferencesUtil under keys from Information, so the generated IMEI text and the UUID stay the
 * same across calls and launches. MAC and OAID are also cached in static fields. saveOAID fills
 * OAID asynchronously through MdidSdkHelper; until its listener runs, getOAID returns whatever
 * preferences hold.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.meituan.android.walle.WalleChannelReader;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.base.BaseApplication;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * APP相关的参数
 */
public class AppParametersUtil {

    private static final String SETTING = "SETTING";

    /**
     * In-memory caches. MAC and OAID are returned directly once non-empty, while LOCAL_UUID is
     * overwritten from preferences on each getUUID call.
     */
    public static String MAC = "";
    public static String OAID = "";
    public static String LOCAL_UUID = "";

    /**
     * 返回指定的meta-data值
     *
     * @param context         上下文
     * @param metaDataKey     meta-data的键
     *
     * @return meta-data的值
     */
    public static String getApplicationMetadata(Context context, String metaDataKey) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key yields the text "null" through String.valueOf. A missing metaData
            // bundle or package throws inside the try, and the method then returns null.
            return String.valueOf(ai.metaData.get(metaDataKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取版本名
     *
     * @return 版本名
     */
    public static String getVersionName() {
        String verName = "";
        // 获取版本名
        try {
            PackageInfo packageinfo = BaseApplication.getInstance().getBaseContext().getPackageManager().getPackageInfo(BaseApplication.getInstance().getBaseContext().getPackageName(), PackageManager.GET_INSTRUMENTATION);
            // Falls back to "" only when the package cannot be found.
            verName = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static String getIMEI() {
        // Not read from the phone. The first call with nothing stored builds the current
        // milliseconds followed by a random 0–9999 (1000 and 42 give "100042") and stores it, so
        // later calls return the same text.
        String imei = PreferencesUtil.getDeviceInfo(Information.IMEI);
        if (TextUtils.isEmpty(imei)) {
            imei = String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt(10000));
            PreferencesUtil.setDeviceInfo(Information.IMEI, imei);
        }
        return imei;
    }

    public static String getBundleID() {
        // 包名
        return BaseApplication.getInstance().getBaseContext().getPackageName();
    }

    public static String getSDKIncremental() {
        return Build.VERSION.RELEASE;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getChannel() {
        String channel = WalleChannelReader.getChannel(MainApplication.getInstance());
        Log.i("Parameters", "CHANNEL: " + channel);
        // The channel is read from the APK by WalleChannelReader; when none is found it becomes
        // "test". Each call logs the value.
        if (channel == null) channel = "test";
        return channel;
    }

    public static String getAndroidId() {
        String androidId = Settings.System.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    public static String getPId() {
        return "1";
    }

    public static String getSng() {
        return "YOUR_SNG_KEY";
    }


    public static void saveOAID() {
        // The OAID obtained here is logged, cached and written to preferences for getOAID.
        MdidSdkHelper.InitSdk(MainApplication.getInstance(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean b, IdSupplier idSupplier) {

                if (idSupplier != null) {
                    String oaid = idSupplier.getOAID();
                    Log.e("oaid", "oaid=" + oaid);
                    if (!TextUtils.isEmpty(oaid)) {
                        OAID = oaid;
                        PreferencesUtil.setDeviceInfo(Information.OAID, oaid);
                    }
                }

            }
        });
    }

    public static String getOAID() {
        // Checks memory first, then preferences. An empty result means saveOAID has not stored a
        // value yet.
        if (!TextUtils.isEmpty(OAID)) return OAID;
        OAID = PreferencesUtil.getDeviceInfo(Information.OAID);
        return OAID;
    }

    public static String getMacAddress() {

        // Once a non-empty address is cached, it is returned without another lookup; an empty or
        // null result is looked up again on the next call.
        if (!TextUtils.isEmpty(MAC)) {
            return MAC;
        }

        // From Android M on, the address is read from the wlan0 interface rather than from
        // WifiManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MAC = getMacAddressNew();
            return MAC;
        }

        try {
            WifiManager wifiManager = (WifiManager) MainApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) return "";
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // On older systems this is WifiInfo's address, or "" when there is no connection info.
            // Any error returns "" without caching.
            MAC = wifiInfo == null ? "" : wifiInfo.getMacAddress();
        } catch (Throwable e) {
            return "";
        }

        return MAC;
    }


    private static String getMacAddressNew() {

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                // Only the interface named wlan0 is used. No match, or any error, gives ""; a
                // wlan0 with no hardware address gives null.
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) return null;
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits plus a colon: {0x0A, 0xBC}
                        // builds "0A:BC:", and removing the trailing colon below gives "0A:BC".
                        res1.append(String.format("%02X:", b));
                    }
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Throwable e) {
        }
        return "";
    }


    public static String getUUID() {

        // The UUID lives in preferences. The first call with nothing stored creates a random one
        // and saves it, so later calls return that value.
        LOCAL_UUID = PreferencesUtil.getDeviceInfo(Information.UDID);

        if (TextUtils.isEmpty(LOCAL_UUID)) {
            LOCAL_UUID = UUID.randomUUID().toString();
            PreferencesUtil.setDeviceInfo(Information.UDID, LOCAL_UUID);
        }
        return LOCAL_UUID;
    }


    public static String getAppPackageName() {
        String AppName = "";
        try {
            PackageManager manager = MainApplication.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(MainApplication.getInstance().getPackageName(), 0);
            AppName = info.packageName;
            // Returns the package name reported by PackageManager, or "" on an exception or an
            // empty name.
            if (AppName != null && AppName.length() > 0) {
                return AppName;
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getUserAgent() {
        // The system http.agent property, which is null when unset.
        return System.getProperty("http.agent");
    }

    public static String getOperator() {
        TelephonyManager telManager = (TelephonyManager) MainApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Maps the SIM's MCC+MNC operator code to a class. 46000, 46002 and 46007 give "1", 46001
        // gives "2" and 46003 gives "3". Anything else, including a null code, gives "4".
        String operator = telManager.getSimOperator();
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                //中国移动
                return "1";
            } else if (operator.equals("46001")) {
                //中国联通
                return "2";
            } else if (operator.equals("46003")) {
                //中国电信
                return "3";
            }
        }
        //unknown
        return "4";
    }

    /**
     * Preference key names for PreferencesUtil device info; this class uses only IMEI, OAID and
     * UDID.
     */
    private static class Information {

        private static final String COUNT_DOWN = "COUNT_DOWN";//倒计时
        private static final String USE_WIFI = "USE_WIFI";//播放标识
        private static final String JARRING = "JARRING";//震动标识
        private static final String NUMBER = "NUMBER";
        private static final String SHARE = "SHARE";//分享标识
        private static final String POINT_BEAN = "POINT_BEAN";//积分
        private static final String MODULE_CK = "MODULE_CK";//最后一个模块
        private static final String CONFIG = "CONFIG";//配置
        private static final String USER_TYPE = "USER_TYPE";//用户类型
        private static final String USER_DATA = "USER_DATA";//用户数据
        private static final String IS_HAS_TIP = "IS_HAS_TIP";
        private static final String MODULE_DATA = "MODULE_DATA";//模块数据
        private static final String TOKEN_DATA = "TOKEN_DATA";//token数据
        private static final String SIGN_IN = "SIGN_IN";//签到
        private static final String LIVE = "LIVE";//点赞
        private static final String ADS_BEAN = "ADS_BEAN";//广告

        private static final String SOUND = "SOUND";//声音/震动

        private static final String IMEI = "IMEI";
        private static final String OAID = "sp_key_oaid";
        private static final String UDID = "sp_key_udid";

        private static final String PROBLEM = "PROBLEM";//提出问题的弹框
        private static final String GAME_WIFI = "GAME_WIFI";//wifi弹框

        private static final String UPDATE = "UPDATE";//热更新
        private static final String LAST_UPDATE = "LAST_UPDATE";//上次更新时间
        private static final String BACKGROUND_MUSIC = "BACKGROUND_MUSIC";//true:切换到后台播放背影音乐，false：切换到后台音乐停止
        private static final String ADDRESS = "CITY";
        private static final String ADDRESS_CK = "CITY_NEW_CK";
        private static final String SEND_TIP = "SEND_TIP";
    }

}
