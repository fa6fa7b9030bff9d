/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only the members this app calls. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** A loaded reward video. */
public interface TTRewardVideoAd {

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String customScene);

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
