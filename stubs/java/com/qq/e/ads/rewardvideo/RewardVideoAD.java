/* Stand-in for the GDT / Tencent Union ad SDK (com.qq.e), not served on Maven Central: only the members this app calls. */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.HashMap;

/**
 * A reward video that always fills. loadAD reports load then video cached; showAD reports show,
 * exposure, video complete, reward, then close, a few tens of milliseconds apart on the main
 * looper.
 */
public class RewardVideoAD {

    private static final long STEP_MS = 50;
    private static final long VALID_MS = 30 * 60 * 1000L;

    private final RewardVideoADListener listener;
    private DownloadConfirmListener downloadConfirmListener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
                shown = false;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD(Activity activity) {
        shown = true;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
            }
        });
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onReward(new HashMap<String, Object>());
            }
        }, STEP_MS);
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onADClose();
            }
        }, 2 * STEP_MS);
    }

    public boolean hasShown() {
        return shown;
    }

    /** In SystemClock.elapsedRealtime() time; 0 before the ad has loaded. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }
}
