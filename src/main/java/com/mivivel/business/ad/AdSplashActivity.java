/*
 * Shows a full-screen video ad between screens and then moves on. onCreate reads positionId and
 * description from the intent extras and immediately requests a TT full-screen video. The TT
 * listener stores the ad on load, shows it once the video is cached, and calls beforeADFinish on a
 * load error or on close. beforeADFinish picks the next activity from the FIRST extra, the app
 * mode and VIP status, then finishes. Event codes are positionId plus a step: 001 request, 002
 * fill, 003 show, 004 click, 005 skip, 006 failure. The GDT interstitial path builds, shows and
 * logs an ad, but its listeners only log.
 */
package com.mivivel.business.ad;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.payAhead.PayAheadActivity;
import com.mivivel.business.welcome.WelcomeActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

public class AdSplashActivity extends BaseActivity {
    private static final String TAG = "AdSplashActivity";

    // GDT全屏插屏广告
    private UnifiedInterstitialAD GDTFullScreenVideoAd;
    private TTAdNative mTTAdNative;
    private TTFullScreenVideoAd ttFullScreenVideoAd;
    private String positionId;
    private String description;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before loading because every event code below is built from positionId.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            positionId = bundle.getString("positionId");
            description = bundle.getString("description");
        }
        fetchTTADFullSplashAD();
    }

    /**
     * 请求穿山甲全屏视频广告
     */
    private void fetchTTADFullSplashAD() {
        // Uses the activity context with a code ID from string resources and a 1080x1920 image
        // size.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(StringUtils.getString(R.string.ttad_poll_splash))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // Ad config is initialised before the first event, the 001 request.
        AnalysisReportUtil.initAdConfig();
        AnalysisReportUtil.postAdEvent(positionId + "001", description + "闪屏请求", "");
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                // On load error the user sees a toast, failure 006 is posted and navigation goes
                // ahead as if the ad had finished.
                Log.d(TAG, code + "==" + message);
                ToastUtil.show(R.string.toast_ad_load_error);
                AnalysisReportUtil.postAdEvent(positionId + "006", description + "闪屏展示失败", "");
                beforeADFinish();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.d(TAG, "全屏广告请求成功");
                AnalysisReportUtil.postAdEvent(positionId + "002", description + "闪屏填充", "");
                // Stored for onFullScreenVideoCached, which is where the ad is actually shown.
                ttFullScreenVideoAd = ad;
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "onAdShow");
                        AnalysisReportUtil.postAdEvent(positionId + "003", description + "闪屏展示", "");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        AnalysisReportUtil.postAdEvent(positionId + "004", description + "闪屏点击", "");
                    }

                    @Override
                    public void onAdClose() {
                        // Only the close path records the launch time in AdManager before
                        // navigating; the error path goes straight to beforeADFinish.
                        AdManager.getInstance().updateLunchTime();
                        beforeADFinish();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                        // Skipping only posts event 005; navigation waits for onAdClose.
                        AnalysisReportUtil.postAdEvent(positionId + "005", description + "闪屏跳过", "");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.d(TAG, "onFullScreenVideoCached");
                // Display waits until the video is cached, using the ad stored on load.
                ttFullScreenVideoAd.showFullScreenVideoAd(AdSplashActivity.this);
            }
        });
    }


    private void fetchGDTADFullScreenAd() {
        this.GDTFullScreenVideoAd = new UnifiedInterstitialAD(this, "YOUR_GDT_POSITION_ID", gdtListener);
        //设置视频相关选项
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(true) // 设置视频静音全局初始值
                .setDetailPageMuted(true)
                .build();
        // Muted autoplay, a minimum video duration of 10 and play policy 1 are all set before
        // loadFullScreenAD.
        GDTFullScreenVideoAd.setVideoOption(videoOption);
        GDTFullScreenVideoAd.setMinVideoDuration(10);
        GDTFullScreenVideoAd.setVideoPlayPolicy(1); // 视频播放策略：自动播放

        //加载广告
        GDTFullScreenVideoAd.loadFullScreenAD();
    }

    private UnifiedInterstitialADListener gdtListener = new UnifiedInterstitialADListener() {

        @Override
        public void onADReceive() {
            Log.e(TAG, "广告加载成功");
            // 2: 视频广告
            if (GDTFullScreenVideoAd.getAdPatternType() == 2) {
                // The media listener is attached only for video-pattern ads, and before the ad is
                // shown.
                GDTFullScreenVideoAd.setMediaListener(gdtMediaListener);
            }
            GDTFullScreenVideoAd.showFullScreenAD(AdSplashActivity.this);
        }

        @Override
        public void onVideoCached() {
            Log.e(TAG, "onVideoCached");
        }

        @Override
        public void onNoAD(AdError adError) {
            // A no-ad result only logs; nothing navigates or finishes here.
            Log.e(TAG, adError.getErrorMsg() + "  " + adError.getErrorCode());
        }

        @Override
        public void onADOpened() {
            Log.e(TAG, "onADOpened");
        }

        @Override
        public void onADExposure() {
            Log.e(TAG, "onADExposure");
        }

        @Override
        public void onADClicked() {
            Log.e(TAG, "onADClicked");
        }

        @Override
        public void onADLeftApplication() {
            Log.e(TAG, "onADLeftApplication");
        }

        @Override
        public void onADClosed() {
            // Closing only logs; none of the GDT listener methods calls beforeADFinish.
            Log.e(TAG, "onADClosed");
        }
    };

    /**
     * Every media callback only logs its event name or error.
     */
    private UnifiedInterstitialMediaListener gdtMediaListener = new UnifiedInterstitialMediaListener() {
        @Override
        public void onVideoInit() {
            Log.e(TAG, "onVideoInit");
        }

        @Override
        public void onVideoLoading() {
            Log.e(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoReady(long l) {
            Log.e(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart() {
            Log.e(TAG, "onVideoStart");
        }

        @Override
        public void onVideoPause() {
            Log.e(TAG, "onVideoPause");
        }

        @Override
        public void onVideoComplete() {
            Log.e(TAG, "onVideoComplete");
        }

        @Override
        public void onVideoError(AdError adError) {
            Log.e(TAG, adError.getErrorCode() + "   " + adError.getErrorMsg());
        }

        @Override
        public void onVideoPageOpen() {
            Log.e(TAG, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose() {
            Log.e(TAG, "onVideoPageClose");
        }
    };

    /**
     * 广告结束后跳转到对应页面并关闭当前页
     */
    private void beforeADFinish() {
        Intent intent;

        // A FIRST extra of true sends the user to WelcomeActivity whatever the app mode; any
        // exception while reading it counts as false.
        boolean isWelcome = false;
        try {
            isWelcome = getIntent().getBooleanExtra("FIRST", false);
        } catch (Exception e) {
            //ignore
        }
        if (isWelcome) {
            intent = new Intent(AdSplashActivity.this, WelcomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
            return;
        }

        // In MODE_ONLY_VIP and MODE_VIP_AND_AD, VIPs go to MainActivity and others to
        // PayAheadActivity; in other modes only non-VIPs with the daily free-ahead flag set see
        // PayAheadActivity.
        switch (ConfigInfo.getInstance().getAppMode()) {
            case MODE_ONLY_VIP:
            case MODE_VIP_AND_AD:
                intent = AccountManager.isVip() ? new Intent(AdSplashActivity.this, MainActivity.class) : new Intent(AdSplashActivity.this, PayAheadActivity.class);
                break;
            default:
                if (PreferencesUtil.isDailyFreeAheadShow() && !AccountManager.isVip())
                    intent = new Intent(AdSplashActivity.this, PayAheadActivity.class);
                else
                    intent = new Intent(AdSplashActivity.this, MainActivity.class);
        }

        // For position 3009 the intent built above is discarded and the activity simply finishes;
        // any other position starts it first.
        if (!"3009".equals(positionId)) {
            startActivity(intent);
        }
        // The fade transition is applied on every non-welcome path, even when no activity was
        // started.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the inherited isBackground flag on stop and again on destroy.
        isBackground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isBackground = false;
    }
}
