/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads), not served on Maven Central: only the members this app calls. */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A reward video that always fills. load() reports loaded then video downloaded; show() reports
 * show, play completion, then close with the whole video played, a few tens of milliseconds apart
 * on the main looper.
 */
public class RewardVideoAd {

    private static final long STEP_MS = 50;

    private final RewardVideoAdListener listener;

    /**
     * Context and adId are ignored, so every placement gets the same ad; the real SDK requests the
     * ad for the given placement id.
     */
    public RewardVideoAd(Context context, String adId, RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public void show() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.playCompletion();
            }
        }, STEP_MS);
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdClose(1f);
            }
        }, 2 * STEP_MS);
    }

    /** Callbacks on the main thread; playScale is the part of the video played, 0 to 1. */
    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdSkip(float playScale);

        void onAdLoaded();
    }
}
