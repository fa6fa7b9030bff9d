/*
 * Shows a splash ad at launch by trying ad networks one after another, then opens MainActivity.
 * onCreate reports the request and calls showAd, which reads the ad type from AdManager and starts
 * the matching fetch method. Each fetch method shows its own container. When a request fails, the
 * container is hidden and onShowAdFail runs; it reports the failure, refreshes the ad type and
 * calls showAd again, with reloadCount capping the chain. Skips, dismissals, closed landing pages
 * and the end of a ttad display all leave through startMainActivity, which finishes the splash.
 */
package com.mivivel.voice.business.ad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashLpCloseListener;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * Describe： 轮询闪屏展示
 */

public class AdSplashPollActivity extends BaseActivity {

    private static final String TAG = "AdSplashPollActivity";

    private RelativeLayout bdAdContainer;//百度广告容器
    private SplashAd bdSplashAd;//百度闪屏广告

    //开屏广告加载超时时间
    private static final int AD_TIME_OUT = 8000;

    /**
     * Shown only by fetchGDTSplashAD; SplashAD draws the ad into it by itself.
     */
    private RelativeLayout gdtAdContainer;
    private SplashAD gdtSplashAd;

    /**
     * Receives the ttad splash view once it loads; error and timeout hide it again.
     */
    private FrameLayout ttadAdContainer;
    private TTAdNative mTTAdNative;

    //请求次数
    private int reloadCount = 0;
    /**
     * Minimum time in milliseconds from a gdt request to its retry after onNoAD; see the delay
     * worked out there.
     */
    private int minSplashTimeWhenNoAD = 2000;
    /**
     * Set to the wall-clock time when the gdt request starts, so onNoAD can measure how long the
     * failed request took.
     */
    private long fetchSplashADTime = 0;

    /**
     * Bound to the main looper, so the delayed gdt retry runs on the UI thread, where showAd
     * touches views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Only next() reads and resets this flag. While it is true, the gdt dismiss callback opens
     * MainActivity; while it is false, that callback only sets it back to true.
     */
    public boolean canJump = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_splash);

        AnalysisReportUtil.initAdConfig();
        // Posted once per launch; retries through showAd do not post this event again.
        AnalysisReportUtil.postAdEvent("3001001", "闪屏请求", "");
        //启动广告
        showAd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back and Home while the splash is up; all other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showAd() {
        // Counts every attempt, including the first, so at most three networks are tried before
        // the splash gives up; more than three calls goes straight on to MainActivity.
        reloadCount++;
        if (reloadCount > 3) {
            //不展示
            Log.i(TAG, "超过重试次数 不展示");
            startMainActivity();
        } else {
            //1 穿山甲(头条)；2 百度；3 广点通；-1 禁用
            int adType = AdManager.getInstance().getAdType();
            Log.e(TAG, "展示：" + adType);
            // Type 2 loads bd, 3 loads gdt, 1 loads ttad and -1 skips ads. Any other value falls
            // to default and starts no request.
            switch (adType) {
                case 2:
                    fetchBDSplashAD();
                    break;
                case 3:
                    //广点通展示
                    fetchGDTSplashAD();
                    break;
                case 1:
                    fetchTTADSplashAD();
                    break;
                case -1:
                    startMainActivity();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared failure path for all three networks. It reports the failure and asks AdManager to
     * refresh its type, then calls showAd, which reads the type again and counts one more attempt
     * against the limit.
     */
    private void onShowAdFail() {

        AnalysisReportUtil.postAdEvent("3001006", "闪屏展示失败", "");

        AdManager.getInstance().refreshAdType();
        Log.e(TAG, "AdType： " + AdManager.getInstance().getAdType());

        showAd();
    }


    /**
     * Requests a ttad splash through a TTAdNative made for this activity, allowing AD_TIME_OUT
     * milliseconds. An error or timeout hides the container and enters onShowAdFail. A loaded ad
     * has its view placed in the container, and a skip or the end of the display opens
     * MainActivity.
     */
    private void fetchTTADSplashAD() {
        ttadAdContainer = findViewById(R.id.rl_ttad);
        ttadAdContainer.setVisibility(View.VISIBLE);

        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

        // The slot id comes from a string resource, and the accepted image size is 1080 by 1920.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(StringUtils.getString(R.string.ttad_splash))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        Log.d(TAG, "adSlot==" + adSlot);
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, code + "==" + message);
                ttadAdContainer.setVisibility(View.GONE);
                onShowAdFail();
            }

            @Override
            public void onTimeout() {
                Log.d(TAG, "====onTimeout===");
                ttadAdContainer.setVisibility(View.GONE);
                onShowAdFail();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                if (ad == null) {
                    return;
                }

                AnalysisReportUtil.postAdEvent("3001002", "闪屏填充", "");

                //获取SplashView
                View view = ad.getSplashView();
                // The view is placed only when it exists, the container is set and the activity is
                // not finishing. Otherwise the display failure is reported and MainActivity opens
                // directly, without a retry through onShowAdFail.
                if (view != null && ttadAdContainer != null && !AdSplashPollActivity.this.isFinishing()) {
                    ttadAdContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    ttadAdContainer.addView(view);
                } else {
                    AnalysisReportUtil.postAdEvent("3001006", "闪屏展示失败", "");
                    startMainActivity();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AnalysisReportUtil.postAdEvent("3001004", "闪屏点击", "");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AnalysisReportUtil.postAdEvent("3001003", "闪屏展示", "");
                    }

                    @Override
                    public void onAdSkip() {
                        AnalysisReportUtil.postAdEvent("3001005", "闪屏跳过", "");
                        startMainActivity();
                    }

                    // Called at the end of the ad display; unlike onAdSkip, it posts no event
                    // before leaving.
                    @Override
                    public void onAdTimeOver() {
                        startMainActivity();
                    }
                });

            }
        }, AD_TIME_OUT);
    }

    /**
     * Records the request time for the minimum-delay rule in onNoAD, then lets SplashAD fetch the
     * ad and show it in the gdt container. Results arrive through gdtAdListener.
     */
    private void fetchGDTSplashAD() {
        gdtAdContainer = findViewById(R.id.rl_gdt);
        gdtAdContainer.setVisibility(View.VISIBLE);
        fetchSplashADTime = System.currentTimeMillis();
        gdtSplashAd = new SplashAD(this,
                StringUtils.getString(R.string.gdt_splash),
                gdtAdListener, 0);
        //fetchAndShowIn 即为拉取并显示广告。
        // 拉取成功后，广告将自动被显示到传入的 container 中。
        gdtSplashAd.fetchAndShowIn(gdtAdContainer);
    }

    /**
     * Shows the bd container and builds a listener for the SplashAd created at the end. Load,
     * present and click only post events. Closing the landing page or dismissing the ad opens
     * MainActivity, and a failure hides the container and enters onShowAdFail.
     */
    private void fetchBDSplashAD() {
        // 开屏容器
        bdAdContainer = findViewById(R.id.rl_bd);
        bdAdContainer.setVisibility(View.VISIBLE);

        SplashLpCloseListener listener = new SplashLpCloseListener() {
            @Override
            public void onLpClosed() {
                Toast.makeText(AdSplashPollActivity.this, "lp页面关闭", Toast.LENGTH_SHORT).show();
                startMainActivity();
            }

            @Override
            public void onAdDismissed() {
                Log.i("RSplashActivity", "onAdDismissed");
                startMainActivity();
            }

            @Override
            public void onADLoaded() {
                AnalysisReportUtil.postAdEvent("3001002", "闪屏填充", "");
                Log.i("RSplashActivity", "onADLoaded");
            }

            @Override
            public void onAdFailed(String s) {
                Log.i("RSplashActivity", s);
                bdAdContainer.setVisibility(View.GONE);
                onShowAdFail();
            }

            @Override
            public void onAdPresent() {
                Log.i("RSplashActivity", "onAdPresent");
                AnalysisReportUtil.postAdEvent("3001003", "闪屏展示", "");
            }

            @Override
            public void onAdClick() {
                Log.i("RSplashActivity", "onAdClick");
                AnalysisReportUtil.postAdEvent("3001004", "闪屏点击", "");
            }
        };
        String adPlaceId = StringUtils.getString(R.string.bd_splash);

        bdSplashAd = new SplashAd(this, bdAdContainer, listener, adPlaceId, true, null, 4200, true);
    }

    /**
     * Assigned when the activity object is built, so it already exists when fetchGDTSplashAD
     * passes it to SplashAD. Dismissal goes through next(), and having no ad leads to a delayed
     * retry.
     */
    private SplashADListener gdtAdListener = new SplashADListener() {
        @Override
        public void onADDismissed() {
            next();
        }

        @Override
        public void onNoAD(AdError error) {
            Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(), error.getErrorMsg()));
            long alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime;//从拉广告开始到onNoAD已经消耗了多少时间
            // If onNoAD arrives 500 ms after the request, the delay is 2000 - 500 = 1500, so the
            // retry starts 2000 ms after the request. If onNoAD arrives after 2500 ms, the delay
            // is 0 and the retry is posted at once.
            long shouldDelayMills = alreadyDelayMills > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD
                    - alreadyDelayMills;//最小间隔minSplashTimeWhenNoAD后再重新拉取
            // Defers onShowAdFail, and with it showAd and the next network's request, by the
            // computed delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onShowAdFail();
                }
            }, shouldDelayMills);
        }

        @Override
        public void onADPresent() {
            AnalysisReportUtil.postAdEvent("3001003", "闪屏展示", "");
        }

        @Override
        public void onADClicked() {
            AnalysisReportUtil.postAdEvent("3001004", "闪屏点击", "");
        }

        // Tick and exposure are ignored; display is reported from onADPresent instead.
        @Override
        public void onADTick(long millisUntilFinished) {
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
            AnalysisReportUtil.postAdEvent("3001002", "闪屏填充", "");
        }
    };

    /**
     * Each success, skip, dismiss and give-up path ends here. finish removes the splash, so Back
     * from MainActivity does not return to it.
     */
    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Opens MainActivity when canJump is true. When it is false, the call only restores canJump to
     * true, so the next call goes ahead.
     */
    private void next() {
        if (canJump) {
            startMainActivity();
        } else {
            canJump = true;
        }
    }
}
