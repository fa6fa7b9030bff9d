/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only the members this app calls. */
package com.bytedance.sdk.openadsdk;

/** Hands out the ad manager. */
public final class TTAdSdk {

    private static final TTAdManager MANAGER = new PangleStandIn.AdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
