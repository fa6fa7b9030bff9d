/* Stand-in for the GDT / Tencent Union ad SDK (com.qq.e), not served on Maven Central: only the members this app calls. */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

/** Callbacks of a RewardVideoAD, on the main thread. */
public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward(Map<String, Object> map);

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError adError);
}
