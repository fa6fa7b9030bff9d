/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads), not served on Maven Central: only the members this app calls. */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.RequestParameters;

/**
 * The older splash ad, which loads and shows itself from its constructor. It always fills and
 * reports, on the main looper: loaded, present (a TextView reading "Ad" is put in the container),
 * and shortly after, dismissed. Nothing is reported once the activity is finishing.
 */
public class SplashAd {

    private static final long SHOW_MS = 100;

    public SplashAd(final Context context, final ViewGroup container,
                    final SplashLpCloseListener listener, String adPlaceId, final boolean canClick,
                    RequestParameters parameters, int timeout, boolean displayDownloadInfo) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (finishing(context)) {
                    return;
                }
                listener.onADLoaded();
                TextView view = new TextView(context);
                view.setText("Ad");
                view.setGravity(Gravity.CENTER);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (canClick) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAdClick();
                        }
                    });
                }
                container.removeAllViews();
                container.addView(view);
                listener.onAdPresent();
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!finishing(context)) {
                            listener.onAdDismissed();
                        }
                    }
                }, SHOW_MS);
            }
        });
    }

    private static boolean finishing(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
