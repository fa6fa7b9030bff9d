/* Stand-in for the GDT / Tencent Union ad SDK (com.qq.e), not served on Maven Central: only the members this app calls. */
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

/** Callbacks of a UnifiedInterstitialAD, on the main thread. */
public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onVideoCached();

    void onNoAD(AdError adError);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();
}
