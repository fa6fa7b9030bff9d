/* Stand-in for the GDT / Tencent Union ad SDK (com.qq.e), not served on Maven Central: only the members this app calls. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * A splash ad that always fills. fetchAndShowIn reports, on the main looper: loaded, present
 * (a TextView reading "Ad" is put in the container), exposure, a tick, and shortly after,
 * dismissed. Nothing more is reported once the activity is finishing.
 */
public class SplashAD {

    private static final long STEP_MS = 50;
    private static final long VALID_MS = 30 * 60 * 1000L;

    private final Activity activity;
    private final SplashADListener listener;
    private DownloadConfirmListener downloadConfirmListener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                listener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MS);
                if (activity.isFinishing()) {
                    return;
                }
                TextView view = new TextView(activity);
                view.setText("Ad");
                view.setGravity(Gravity.CENTER);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.removeAllViews();
                container.addView(view);
                listener.onADPresent();
                listener.onADExposure();
                listener.onADTick(2 * STEP_MS);
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            listener.onADDismissed();
                        }
                    }
                }, 2 * STEP_MS);
            }
        });
    }
}
