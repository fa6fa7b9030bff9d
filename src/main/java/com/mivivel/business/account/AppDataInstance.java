/*
 * Collects device and app identifiers from AppParametersUtil into a fresh bean on each call.
 * Values stored later, such as the OAID saved at startup, appear in the next bean built.
 */
package com.mivivel.business.account;

import com.mivivel.utils.AppParametersUtil;

/**
 * The device and app facts that requests and reports carry.
 */
public class AppDataInstance {

    public static AppParameterBean getAppParameterDean() {
        // A new bean on each call, so a caller's edits to it don't reach any other caller.
        AppParameterBean bean = new AppParameterBean();
        bean.bundleId = AppParametersUtil.getBundleID();
        bean.androidID = AppParametersUtil.getAndroidId();
        bean.deviceIMEI = AppParametersUtil.getIMEI();
        bean.deviceOAID = AppParametersUtil.getOAID();
        bean.deviceSystemModel = AppParametersUtil.getSystemModel();
        bean.macAddress = AppParametersUtil.getMacAddress();
        bean.sdkIncremental = AppParametersUtil.getSDKIncremental();
        return bean;
    }

    public static class AppParameterBean {
        public String bundleId;
        public String androidID;
        public String deviceIMEI;
        public String deviceOAID;
        public String deviceSystemModel;
        public String macAddress;
        public String sdkIncremental;
    }
}
