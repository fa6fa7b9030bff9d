/*
 * Gathers app and device parameters such as version, package, channel, identifiers, MAC address
 * and SIM operator. Most getters query Android or library APIs afresh on each call. Three values
 * are kept in public static fields. OAID is filled asynchronously by saveOAID's callback and
 * persisted, so getOAID can fall back to the stored copy. MAC is cached after its first lookup.
 * LOCAL_UUID is re-read from preferences on every getUUID call and generated once when absent. The
 * preference keys come from the nested Information class.
 */
package com.mivivel.utils;

import android.annotation.SuppressLint;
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

import com.blankj.utilcode.util.EncryptUtils;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bytedance.hume.readapk.HumeSDK;
import com.meituan.android.walle.WalleChannelReader;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.account.AppDataInstance;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * App参数工具类
 */
public class AppParametersUtil {
    public static String LOCAL_UUID = "";

    private static final String SETTING = "SETTING";

    /**
     * 获取Application中meta-data的值
     */
    public static String getApplicationMetadata(Context context, String metaKey) {
        // Returns String.valueOf of the meta-data entry, so a missing key yields the text "null".
        // If there is no meta-data bundle at all, the exception is caught and the result is null.
        String channelNumber = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channelNumber = String.valueOf(info.metaData.get(metaKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelNumber;
    }

    /**
     * 获取app版本名称
     *
     * @return String
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            // Only versionName is read; if the package lookup fails the result is "".
            PackageInfo pInfo = BaseApplication.getInstance().getBaseContext().getPackageManager().getPackageInfo(BaseApplication.getInstance().getBaseContext().getPackageName(), 16);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 手机IMEI
     */
    public static String getIMEI() {
        String imei = "";
        try {
            // Any Throwable, such as a missing phone-state permission, is swallowed, and the
            // result is "".
            TelephonyManager tm = (TelephonyManager) MainApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            @SuppressLint("MissingPermission") String deviceId = tm.getDeviceId();
            if (deviceId != null) {
                imei = deviceId;
            }
        } catch (Throwable ignore) {
        }
        return imei;
    }

    /**
     * app bundle id
     */
    public static String getBundleID() {
        return BaseApplication.getInstance().getBaseContext().getPackageName();
    }

    /**
     * 系统版本名称
     */
    public static String getSDKIncremental() {
        // Returns the release string, e.g. "10", not a build number.
        return Build.VERSION.RELEASE;
    }

    /**
     * 手机的SDK版本号
     */
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取当前设备型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机渠道
     */
    public static String getChannel() {
        // The channel is read from the APK by WalleChannelReader; an APK with no channel reports
        // "test".
        String channel = WalleChannelReader.getChannel(MainApplication.getInstance());
        if (channel == null) {
            channel = "test";
        }
        Log.i("CHANNEL", "CHANNEL: " + channel);
        // Only this one channel value is replaced by the HumeSDK channel, and only when HumeSDK
        // returns non-null.
        if (channel.equals("toutiao")) {
            //接入头条sdk后，使用头条分包方法
            String realChannel = HumeSDK.getChannel(MainApplication.getInstance().getBaseContext());
            if (realChannel != null) {
                channel = realChannel;
            }
            Log.i("CHANNEL", "头条分包 CHANNEL: " + channel);
        }
        return channel;
    }


    /**
     * 获取 android id
     */
    public static String getAndroidId() {
        // The raw value is returned and may be null; getUUID reads AppDataInstance's androidID,
        // not this method.
        String androidId = Settings.System.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    public static String OAID = "";

    /**
     * Asynchronous: a getOAID call before the listener fires gets the value stored in preferences,
     * which may be empty. A null IdSupplier leaves OAID and the stored value unchanged.
     */
    public static void saveOAID() {

        MdidSdkHelper.InitSdk(MainApplication.getInstance(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                if (idSupplier != null) {
                    OAID = idSupplier.getOAID();
                    Log.i("OAID", OAID);
                    PreferencesUtil.setDeviceInfo(Information.OAID, OAID);
                }
            }
        });
    }

    public static String getOAID() {
        // A non-empty cached value wins. Otherwise the stored value is read on every call, so an
        // empty preference means the lookup is repeated next time.
        if (!TextUtils.isEmpty(OAID)) {
            return OAID;
        }
        String oaidInfo = PreferencesUtil.getDeviceInfo(Information.OAID);
        OAID = oaidInfo;
        return OAID;
    }


    public static String MAC = "";

    /**
     * 获取Mac 地址
     */
    public static String getMacAddress() {
        // Returns the cached MAC when it is non-empty. On Android M and later it scans the network
        // interfaces; on older versions it asks WifiManager.
        String macAddress = "";

        if (!TextUtils.isEmpty(MAC)) {
            macAddress = MAC;
            return macAddress;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result is cached even when empty, but an empty or null MAC fails the isEmpty
            // check above, so the scan repeats on the next call.
            MAC = getMacAddressNew();
            return MAC;
        }

        try {
            WifiManager wifiManager = (WifiManager) MainApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "";
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
            MAC = macAddress;
        } catch (Throwable ignore) {
        }
        return macAddress;
    }

    private static String getMacAddressNew() {
        String phoneMac = "";
        try {
            // Only the interface named wlan0 is used. If there is none, the loop ends and "" is
            // returned.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                // wlan0 with no hardware address returns null, not "".
                if (macBytes == null) {
                    phoneMac = null;
                    break;
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon. A negative byte
                    // prints in unsigned form, e.g. -1 gives "FF", so {0x1A, -1} gives "1A:FF:"
                    // before trimming.
                    res1.append(String.format("%02X:", b));
                }
                if (res1.length() > 0) {
                    // Removes the trailing colon, turning "1A:FF:" into "1A:FF".
                    res1.deleteCharAt(res1.length() - 1);
                }
                phoneMac = res1.toString();
                break;
            }
        } catch (Throwable ignore) {
        }
        return phoneMac;
    }


    /**
     * 用于保存设备唯一标识
     */
    public static String getUUID() {
        // The stored id always wins. When it is empty, the MD5 of the android id, lowercased to 32
        // hex characters, is used, or the MD5 of a random UUID when there is no android id. The
        // result is persisted, so later calls return the same value while the preference survives.
        LOCAL_UUID = PreferencesUtil.getDeviceInfo(Information.UDID);
        if (TextUtils.isEmpty(LOCAL_UUID)) {
            String androidId = AppDataInstance.getAppParameterDean().androidID;
            if (androidId == null || androidId.isEmpty()) {
                LOCAL_UUID = EncryptUtils.encryptMD5ToString(UUID.randomUUID().toString()).toLowerCase();
            } else {
                LOCAL_UUID = EncryptUtils.encryptMD5ToString(androidId).toLowerCase();
            }
            //存储设备id
            PreferencesUtil.setDeviceInfo(Information.UDID, LOCAL_UUID);
        }
        return LOCAL_UUID;
    }

    /**
     * 获取应用包名
     *
     * @return 应用包名
     */
    public static String getAppPackageName() {
        String packageName = "";
        try {
            // Falls back to "" when the lookup fails or returns an empty name.
            PackageInfo packageInfo = MainApplication.getInstance().getPackageManager()
                    .getPackageInfo(MainApplication.getInstance().getPackageName(), 0);
            packageName = packageInfo.packageName;
            if (packageName == null || packageName.length() <= 0) {
                packageName = "";
            }
        } catch (Exception e) {
            packageName = "";
        }
        return packageName;
    }

    //手机ua
    public static String getUserAgent() {
        // Returns the JVM http.agent property, which may be null.
        return System.getProperty("http.agent");
    }

    //获取运营商ID，1移动 2联通 3电信 4未知
    public static String getOperator() {
        String operator = "";
        // Maps the SIM operator code to an id as the comments above describe. Any other code,
        // including an empty one, stays "4".
        TelephonyManager telephonyManager = (TelephonyManager) MainApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        operator = telephonyManager.getSimOperator();
        String operatorId = "4";
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                //中国移动
                operatorId = "1";
            } else if (operator.equals("46001")) {
                //中国联通
                operatorId = "2";
            } else if (operator.equals("46003")) {
                //中国电信
                operatorId = "3";
            }
        }

        return operatorId;
    }

    //产品id，此处固定1
    public static String getPId() {
        // Matches the product_id that AnalysisReportUtil puts in every report.
        return "1";
    }


    //业务层的签名，用作检验
    public static String getSng() {
        return "YOUR_SIGN_KEY";
    }

    /**
     * Preference key names for device info. The class is private, so only this class can use them,
     * and of these only UDID and OAID are read here.
     */
    private static class Information {
        /**
         * 款项
         */
        private static final String NUMBER = "NUMBER";
        /**
         * 音频
         */
        private static final String SOUND = "SOUND";
        /**
         * 自定义音乐
         */
        private static final String BACKGROUND_MUSIC = "BACKGROUND_MUSIC";
        /**
         * 震动
         */
        private static final String JARRING = "JARRING";

        /**
         * config参数
         */
        private static final String CONFIG = "CONFIG";
        /**
         * 地址
         */
        private static final String ADDRESS = "CITY";
        /**
         * 用户类型
         */
        private static final String USER_TYPE = "USER_TYPE";
        /**
         * 分享
         */
        private static final String SHARE = "SHARE";

        /**
         * 直播
         */
        private static final String LIVE = "LIVE";
        /**
         * 问题
         */
        private static final String PROBLEM = "PROBLEM";
        /**
         * 是否发送过提示
         */
        private static final String SEND_TIP = "SEND_TIP";
        /**
         * 是否含有提示
         */
        private static final String IS_HAS_TIP = "IS_HAS_TIP";

        /**
         * 模块数据
         */
        private static final String MODULE_DATA = "MODULE_DATA";
        /**
         * 模块数据检测
         */
        private static final String MODULE_CK = "MODULE_CK";
        /**
         * 用户数据检测
         */
        private static final String USER_DATA = "USER_DATA";
        /**
         * Token数据检测
         */
        private static final String TOKEN_DATA = "TOKEN_DATA";


        /**
         * 地址更新检测
         */
        private static final String ADDRESS_CK = "CITY_NEW_CK";
        /**
         * IMEI
         */
        private static final String IMEI = "IMEI";
        /**
         * udid
         */
        private static final String UDID = "sp_key_udid";
        /**
         * oaid
         */
        private static final String OAID = "sp_key_oaid";
        //签到
        private static final String SIGN_IN = "SIGN_IN";
        //广告列表
        private static final String ADS_BEAN = "ADS_BEAN";
        //点数列表
        private static final String POINT_BEAN = "POINT_BEAN";
        //游戏wifi
        private static final String GAME_WIFI = "GAME_WIFI";
        //使用wifi
        private static final String USE_WIFI = "USE_WIFI";
        //更新
        private static final String UPDATE = "UPDATE";
        //更新时间
        private static final String LAST_UPDATE = "LAST_UPDATE";
        //倒计时
        private static final String COUNT_DOWN = "COUNT_DOWN";

    }

}
