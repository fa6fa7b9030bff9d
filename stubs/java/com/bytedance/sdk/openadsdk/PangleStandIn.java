/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only the members this app calls. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's ads. Every request fills; callbacks come on the main looper, a few tens of
 * milliseconds apart, in the order the SDK reports them. An ad's view is a TextView reading "Ad".
 */
final class PangleStandIn {

    /** Interaction type reported with clicks and shows: the ad opens a landing page. */
    private static final int INTERACTION_TYPE = 3;
    private static final long STEP_MS = 50;

    private PangleStandIn() {
    }

    static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    static final class AdManager implements TTAdManager {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new AdNative(context);
        }
    }

    static final class AdNative implements TTAdNative {
        private final Context context;

        AdNative(Context context) {
            this.context = context;
        }

        /**
         * The timeout is ignored and the ad always loads, so onTimeout and onError are never
         * called, unlike the real SDK, where a slow or failed load ends in one of them.
         */
        @Override
        public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSplashAdLoad(new SplashAd(context));
                }
            }, 0);
        }

        @Override
        public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardVideoAdLoad(new RewardVideoAd(adSlot));
                    listener.onRewardVideoCached();
                }
            }, 0);
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFullScreenVideoAdLoad(new FullScreenVideoAd());
                    listener.onFullScreenVideoCached();
                }
            }, 0);
        }

        @Override
        public void loadInteractionExpressAd(final AdSlot adSlot,
                                             final NativeExpressAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    List<TTNativeExpressAd> ads = new ArrayList<>();
                    ads.add(new NativeExpressAd(context, adSlot));
                    listener.onNativeExpressAdLoad(ads);
                }
            }, 0);
        }
    }

    /**
     * Once the interaction listener is set and the view has been put in a parent, the ad reports
     * its show and, shortly after, that its time is over.
     */
    static final class SplashAd implements TTSplashAd {
        private final Context context;
        private TextView view;
        private AdInteractionListener listener;

        SplashAd(Context context) {
            this.context = context;
        }

        @Override
        public View getSplashView() {
            if (view == null) {
                view = placeholder(context);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked(v, INTERACTION_TYPE);
                        }
                    }
                });
            }
            return view;
        }

        /**
         * Empty here, and onAdTimeOver still arrives 2 * STEP_MS = 100 ms after the show; in the
         * real SDK this call stops its own countdown, leaving the app to end the splash.
         */
        @Override
        public void setNotAllowSdkCountdown() {
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener interactionListener) {
            this.listener = interactionListener;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null || view == null || view.getParent() == null) {
                        return;
                    }
                    listener.onAdShow(view, INTERACTION_TYPE);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null && view.getParent() != null) {
                                listener.onAdTimeOver();
                            }
                        }
                    }, 2 * STEP_MS);
                }
            }, 0);
        }
    }

    /** Shown: show, video complete, reward verified with the slot's reward, closed. */
    static final class RewardVideoAd implements TTRewardVideoAd {
        private final AdSlot slot;
        private RewardAdInteractionListener listener;

        RewardVideoAd(AdSlot slot) {
            this.slot = slot;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener interactionListener) {
            this.listener = interactionListener;
        }

        /**
         * Nothing is put on screen, and the activity and scene go unused; the reward is verified
         * 50 ms in, whereas the real SDK opens its own full-screen player and verifies only after
         * the video is watched.
         */
        @Override
        public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes,
                                      String customScene) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }
            }, 0);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoComplete();
                        listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                    }
                }
            }, STEP_MS);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }
            }, 2 * STEP_MS);
        }
    }

    /** Shown: show, video complete, closed. */
    static final class FullScreenVideoAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        @Override
        public void setFullScreenVideoAdInteractionListener(
                FullScreenVideoAdInteractionListener interactionListener) {
            this.listener = interactionListener;
        }

        /**
         * As with the reward ad, no player is opened and the activity goes unused; the real SDK
         * plays the video in its own full-screen activity.
         */
        @Override
        public void showFullScreenVideoAd(Activity activity) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }
            }, 0);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                }
            }, STEP_MS);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }
            }, 2 * STEP_MS);
        }
    }

    /**
     * render() reports the view with the slot's express size (dp); once the app has put the view
     * in a parent the show is reported.
     */
    static final class NativeExpressAd implements TTNativeExpressAd {
        private final Context context;
        private final AdSlot slot;
        private AdInteractionListener listener;
        private TextView view;

        NativeExpressAd(Context context, AdSlot slot) {
            this.context = context;
            this.slot = slot;
        }

        @Override
        public void setExpressInteractionListener(AdInteractionListener interactionListener) {
            this.listener = interactionListener;
        }

        @Override
        public void render() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    if (view == null) {
                        float density = context.getResources().getDisplayMetrics().density;
                        view = placeholder(context);
                        if (slot.expressWidth > 0 && slot.expressHeight > 0) {
                            view.setLayoutParams(new ViewGroup.LayoutParams(
                                    Math.round(slot.expressWidth * density),
                                    Math.round(slot.expressHeight * density)));
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onAdClicked(v, INTERACTION_TYPE);
                                }
                            }
                        });
                    }
                    listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null && view.getParent() != null) {
                                listener.onAdShow(view, INTERACTION_TYPE);
                            }
                        }
                    }, 0);
                }
            }, 0);
        }
    }
}
