/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads), not served on Maven Central: only the members this app calls. */
package com.baidu.mobads.production;

/** The SDK's process-wide state; the stand-in holds none, so exit() has nothing to release. */
public final class BaiduXAdSDKContext {

    private BaiduXAdSDKContext() {
    }

    public static void exit() {
    }
}
