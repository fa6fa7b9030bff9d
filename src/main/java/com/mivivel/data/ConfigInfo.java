package com.mivivel.data;

import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.utils.DesInfoUtil;

import org.json.JSONObject;

public class ConfigInfo
{

    private static ConfigInfo sInstance;

    private static final String TAG = "ConfigInfo";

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
        setBD();

        if (item.getAdConfig() != 0)
        {
            AdManager.getInstance().setAdType(item.getAdConfig());
        }
    }

    public boolean isAuditMode()
    {
        if (configItem == null)
        {
            return true;
        }

        return configItem.getAuditMode() == 1;
    }

    private String appId;
    private String apiKey;
    private String secretKey;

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
}
