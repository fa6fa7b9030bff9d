/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only the members this app calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Entry point for ad requests, obtained from TTAdSdk.getAdManager(). */
public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
