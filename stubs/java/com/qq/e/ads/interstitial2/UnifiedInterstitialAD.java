/* Stand-in for the GDT / Tencent Union ad SDK (com.qq.e), not served on Maven Central: only the members this app calls. */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;

/**
 * A full-screen interstitial that always fills with a video ad (pattern type 2).
 * loadFullScreenAD reports receive then video cached; showFullScreenAD reports opened, exposure,
 * the video's init, loading, ready, start and complete to the media listener, then closed.
 */
public class UnifiedInterstitialAD {

    private static final long STEP_MS = 50;
    /** Pattern type of a video ad. */
    private static final int PATTERN_TYPE_VIDEO = 2;
    private static final long VIDEO_DURATION_MS = 2 * STEP_MS;

    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private VideoOption videoOption;
    private int minVideoDuration;
    private int videoPlayPolicy;

    public UnifiedInterstitialAD(Activity activity, String posId,
                                 UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
        this.videoOption = option;
    }

    /** In seconds. */
    public void setMinVideoDuration(int seconds) {
        this.minVideoDuration = seconds;
    }

    public void setVideoPlayPolicy(int policy) {
        this.videoPlayPolicy = policy;
    }

    public void loadFullScreenAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onADReceive();
                listener.onVideoCached();
            }
        });
    }

    public int getAdPatternType() {
        return PATTERN_TYPE_VIDEO;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
        this.mediaListener = listener;
    }

    public void showFullScreenAD(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onADOpened();
                listener.onADExposure();
                if (mediaListener != null) {
                    mediaListener.onVideoInit();
                    mediaListener.onVideoLoading();
                    mediaListener.onVideoReady(VIDEO_DURATION_MS);
                    mediaListener.onVideoStart();
                }
            }
        });
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaListener != null) {
                    mediaListener.onVideoComplete();
                }
            }
        }, STEP_MS);
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onADClosed();
            }
        }, 2 * STEP_MS);
    }
}
