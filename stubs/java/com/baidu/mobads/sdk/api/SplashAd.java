/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads), not served on Maven Central: only the members this app calls. */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A splash ad that always fills. loadAndShow reports, on the main looper: loaded, present (a
 * TextView reading "Ad" is put in the container), and shortly after, dismissed. destroy() stops
 * any callback still pending and takes the view away.
 */
public class SplashAd {

    private static final long SHOW_MS = 100;

    private final Context context;
    private final SplashLpCloseListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TextView view;
    private boolean destroyed;

    /**
     * The ad id and request parameters are ignored here; the real SDK requests the splash ad for
     * that placement with those parameters.
     */
    public SplashAd(Context context, String adId, RequestParameters parameters,
                    SplashLpCloseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAndShow(final ViewGroup container) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                listener.onADLoaded();
                if (destroyed) {
                    return;
                }
                view = new TextView(context);
                view.setText("Ad");
                view.setGravity(Gravity.CENTER);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                });
                container.removeAllViews();
                container.addView(view);
                listener.onAdPresent();
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            listener.onAdDismissed();
                        }
                    }
                }, SHOW_MS);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
