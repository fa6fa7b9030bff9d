/*
 * Process-wide holder for the server config item, created lazily as a singleton. setConfigItem
 * stores the item, decrypts the speech credentials it carries, and passes the ad type to
 * AdManager. Each getter reads from the item and falls back to a default when none is set: audit
 * mode on, free app mode, null strings, false flags and 0 hours. Static helpers read the system
 * language and track changes to it through preferences.
 */
package com.mivivel.data;

import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.imui.util.DesInfoUtil;
import com.mivivel.utils.PreferencesUtil;

import org.json.JSONObject;

import java.util.Locale;

public class ConfigInfo
{

    private static ConfigInfo sInstance;

    private static final String TAG = "ConfigInfo";

    /**
     * The lock plus the second null check keep two threads that both see null from each creating
     * an instance.
     */
    public static ConfigInfo getInstance()
    {
        if (sInstance == null)
        {
            synchronized (ConfigInfo.class)
            {
                if (sInstance == null)
                {
                    sInstance = new ConfigInfo();
                }
            }
        }
        return sInstance;
    }

    private ConfigItem configItem;

    public void setConfigItem(ConfigItem item)
    {
        configItem = item;
        // Must run after configItem is assigned, because setBD reads from it; item must be
        // non-null.
        setBD();

        // An ad config of 0 leaves AdManager's current type untouched.
        if (item.getAdConfig() != 0)
        {
            AdManager.getInstance().setAdType(item.getAdConfig());
        }
    }

    public boolean isAuditMode()
    {
        // With no config yet, the app is treated as being in audit mode.
        if (configItem == null)
        {
            return true;
        }

        return configItem.getAuditMode() == 1;
    }

    private String appId;
    private String apiKey;
    private String secretKey;

    /**
     * Decrypts the config string with getKey, parses it as JSON and fills the three credential
     * fields in order. Any exception is printed and stops at that point, so fields assigned before
     * it keep their new values and the rest keep their old ones. Returns the encrypted string as
     * it was.
     */
    public String setBD()
    {
        //加密的语音配置，用 getKey() 解密
        String b1 = configItem.getBdyyStr();

        try
        {
            String jsonStr = DesInfoUtil.decrypt(b1, getKey());
            JSONObject o = new JSONObject(jsonStr);

            appId = o.getString("AppId");
            apiKey = o.getString("ApiKey");
            secretKey = o.getString("SecretKey");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return b1;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getApiKey()
    {
        return apiKey;
    }

    public String getSecretKey()
    {
        return secretKey;
    }

    /**
     * Builds the key from the account id: an id of 8 characters or fewer is parsed as a number and
     * zero-padded to 8 digits, e.g. "1234" gives "00001234". A longer id is cut to its first 8
     * characters, e.g. "1234567890" gives "12345678". A short id that is not numeric throws
     * NumberFormatException, which setBD catches.
     */
    public String getKey()
    {
        String key = "";
        if (AccountManager.getId() != null)
        {
            if (AccountManager.getId().length() <= 8)
            {
                key = String.format("%08d", Long.parseLong(AccountManager.getId()));
            }
            else
            {
                key = AccountManager.getId().substring(0, 8);
            }
        }

        return key;
    }
    /**
     * How the app earns: free with ads, VIP only, or VIP with ads (the config's appMode 0, 1, 2).
     */
    public enum AppMode {
        MODE_FREE, MODE_ONLY_VIP, MODE_VIP_AND_AD
    }

    public AppMode getAppMode()
    {
        // Maps appMode by enum ordinal, so the enum order must match the config numbers: 1 gives
        // MODE_ONLY_VIP, while 3 or -1 fall back to MODE_FREE.
        if (configItem == null || configItem.getAppMode() < 0
                || configItem.getAppMode() >= AppMode.values().length)
        {
            return AppMode.MODE_FREE;
        }
        return AppMode.values()[configItem.getAppMode()];
    }

    /**
     * True when this mode asks a non-VIP to buy VIP before using the feature.
     */
    public boolean shouldVipCaseOtherMode()
    {
        return getAppMode() != AppMode.MODE_FREE && !AccountManager.isVip();
    }

    public boolean isValidConfigItem()
    {
        return configItem != null;
    }

    public boolean isShowStamps()
    {
        return configItem != null && configItem.getShowStamps() == 1;
    }

    /**
     * "type,bannerUrl,toUrl,downUrl", or null.
     */
    public String getPromoteConfig()
    {
        return configItem == null ? null : configItem.getPromoteConfig();
    }

    public String getVideoTutorialUrl()
    {
        return configItem == null ? null : configItem.getVideoTutorialUrl();
    }

    public String getCashOutQQ()
    {
        return configItem == null ? null : configItem.getCashOutQQ();
    }

    public String getDiscountQQ()
    {
        return configItem == null ? null : configItem.getDiscountQQ();
    }

    public boolean getVipDisVisible()
    {
        return configItem != null && configItem.getVipDisVisible() == 1;
    }

    public boolean getVipDisFreeVisible()
    {
        return configItem != null && configItem.getVipDisFreeVisible() == 1;
    }

    /**
     * Hours the lifetime-VIP discount stays on offer.
     */
    public int getVipDisShowTime()
    {
        // 0 when no config has been set.
        return configItem == null ? 0 : configItem.getVipDisShowTime();
    }

    public String getWxAppId()
    {
        return configItem == null ? null : configItem.getWxAppId();
    }

    public String getWxDownloadUrl()
    {
        return configItem == null ? null : configItem.getWxDownloadUrl();
    }

    public static boolean isEnglishLanguage()
    {
        // Compares only the language code, so English in any region counts.
        return "en".equals(Locale.getDefault().getLanguage());
    }

    private static final String LANGUAGE = "language";
    private static final String LANGUAGE_KEY = "lang";

    /**
     * True once after the system language changed since the last check.
     */
    public static boolean isLanguageChanged()
    {
        // Stores the current language on every call, so only the first call after a change returns
        // true. When nothing is stored yet, the current language is the default, giving false.
        String language = Locale.getDefault().getLanguage();
        String last = PreferencesUtil.getPreferences(LANGUAGE, LANGUAGE_KEY, language);
        PreferencesUtil.setPreferences(LANGUAGE, LANGUAGE_KEY, language);
        return !last.equals(language);
    }
}
