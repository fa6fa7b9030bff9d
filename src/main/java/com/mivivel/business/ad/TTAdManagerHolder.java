package com.mivivel.business.ad;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Hands out the Pangle SDK's ad manager.
 */
public class TTAdManagerHolder {

    /**
     * Each call asks TTAdSdk again; nothing is kept here.
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
