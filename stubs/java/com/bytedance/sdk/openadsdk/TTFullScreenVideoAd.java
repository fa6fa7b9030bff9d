/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only the members this app calls. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** A loaded full-screen video. */
public interface TTFullScreenVideoAd {

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
