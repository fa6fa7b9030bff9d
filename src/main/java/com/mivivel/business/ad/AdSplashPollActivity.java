/*
 * Shows a full-screen splash ad from one of three ad SDKs, chosen at run time, and hands control
 * to subclasses once the ad ends, fails or never loads. Subclasses supply the ad ID, position ID,
 * description and the fail and close reactions, and call showAd, which picks a network and starts
 * the matching fetch method. Each network's listener sets isLoad when an ad fills, posts analytics
 * events keyed by position ID plus a three-digit suffix, and calls onShowAdFail or onShowAdClose.
 * A watchdog started in onCreate closes the splash if nothing has filled, and startMainActivity
 * routes to the welcome, pay-ahead or main screen.
 */
package com.mivivel.business.ad;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashLpCloseListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.payAhead.PayAheadActivity;
import com.mivivel.business.welcome.WelcomeActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.PreferencesUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * Abstract base for splash screens; all SDK callbacks below run against shared fields, so the
 * flags isLoad, canJump and bgCanJump are read and written from several listeners.
 */
public abstract class AdSplashPollActivity extends BaseActivity {
    private static final String TAG = "AdSplashPollActivity";
    private RelativeLayout gdtAdContainer;
    private RelativeLayout bdAdContainer;
    private FrameLayout ksAdContainer;

    private FrameLayout ttadAdContainer;

    private int reloadCount = 0;
    /**
     * Minimum time in ms between starting the GDT fetch and leaving after a GDT no-ad result; only
     * onNoAD reads it.
     */
    private int minSplashTimeWhenNoAD = 2000;
    /**
     * Set by fetchGDTSplashAD just before the request, so onNoAD can measure how long the failed
     * fetch took.
     */
    private long fetchSplashADTime = 0;
    /**
     * Bound to the main looper so the delayed GDT failure runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private SplashAD gdtSplashAd;
    private SplashAd bdSplashAd;
    private TTAdNative mTTAdNative;
    // Shorter than the watchdog below, so a slow network's timeout arrives before the watchdog
    // closes the splash, as Baidu's does.
    private static final int AD_TIME_OUT = 4200;

    /**
     * Set true by whichever network first reports a loaded ad; the watchdog reads it to decide
     * whether to give up.
     */
    private boolean isLoad=false;

    /**
     * Network code from showAd: 3 selects GDT, 2 BD, 1 TT, -1 closes at once.
     */
    private int adType;
    private String adId;
    /**
     * Public so other code can set it false; with it true, a GDT dismissal closes the splash
     * straight away.
     */
    public boolean canJump = true;
    /**
     * Starts false; onResume and bdNext set it true and onPause clears it, so a BD dismissal that
     * arrives while the activity is paused is held until the next onResume.
     */
    private boolean bgCanJump=false;

    private int adLoadTime=0;
    /**
     * Watchdog for ads that never load. CountDownTimer calls onTick once right after start() and
     * then about every second. So adLoadTime passes 5 on the sixth tick, roughly five seconds in.
     * If no network has set isLoad by then, a show-failure event is reported, the watchdog stops
     * and the splash is closed. The 7000 ms total only needs to outlast that sixth tick, because
     * onFinish does nothing.
     */
    private CountDownTimer countDownTimer=new CountDownTimer(7000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            adLoadTime++;
            if(adLoadTime>5&&!isLoad){
                AnalysisReportUtil.postAdEvent(getPositionId()+"006",getDescription()+"闪屏展示失败","");
                cancel();
                onShowAdClose();
            }
        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_splash);
        AnalysisReportUtil.initAdConfig();
        // The 001 request event is posted before any network is chosen, so it is sent even when
        // showAd later closes without fetching.
        AnalysisReportUtil.postAdEvent(getPositionId()+"001",getDescription()+"闪屏请求","");

        adLoadTime=0;
        // The watchdog window counts from creation, not from showAd, so a late showAd call leaves
        // less than five seconds for the ad to fill.
        countDownTimer.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so the splash cannot be left with them while an ad
        // is running.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Chooses the network and starts its fetch; example: an adType of 4 matches no case, so
     * nothing is fetched, isLoad stays false and the watchdog closes the splash about five seconds
     * after onCreate.
     */
    public void showAd() {
        adType = AdManager.getInstance().getAdType(isVipShow());

        if (ConfigInfo.getInstance().isAuditMode()) {
            // Audit mode overrides the AdManager choice so no ad is requested.
            adType = -1;
        }
        adId = getAdID();
        Log.e("AD_DEMO", adType + adId);
        if (isNeedReloadAd()) {
            switch (adType) {
                case -1:
                    onShowAdClose();
                    break;
                case 3:
                    fetchGDTSplashAD();
                    break;
                case 2:
                    fetchBDSplashAD();
                    break;
                case 1:
                    fetchTTADSplashAD();
                    break;
            }
        } else {
            // When the subclass reports no reload is needed, the splash closes without posting a
            // failure event.
            onShowAdClose();
        }
    }

    /**
     * Makes only the TT container visible and loads a 1080x1920 splash with the AD_TIME_OUT limit;
     * errors and timeouts hide the container and route to onShowAdFail.
     */
    private void fetchTTADSplashAD() {
        ttadAdContainer = findViewById(R.id.rl_ttad);
        ttadAdContainer.setVisibility(View.VISIBLE);
        //创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        Log.d(TAG, "adSlot==" + adSlot);
        //请求开屏广告，对请求回调的广告作渲染处理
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
                // A null ad returns without setting isLoad, so the watchdog closes the splash
                // later.
                if (ad == null) {
                    return;
                }

                isLoad=true;
                AnalysisReportUtil.postAdEvent(getPositionId()+"002",getDescription()+"闪屏填充","");
                //获取SplashView
                View view = ad.getSplashView();
                // The view is attached only while the activity is not finishing; otherwise a 006
                // failure is posted and the splash closes, even though isLoad was already set.
                if (view != null && ttadAdContainer != null && !isFinishing()) {
                    ttadAdContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    ttadAdContainer.addView(view);
                    //不展示跳过按钮时关闭SDK的倒计时
                    if (!isShowSkip()) {
                        // Without a skip button the SDK's own countdown is turned off.
                        ad.setNotAllowSdkCountdown();
                    }
                } else {
                    AnalysisReportUtil.postAdEvent(getPositionId() + "006", getDescription() + "闪屏展示失败", "");
                    onShowAdClose();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AnalysisReportUtil.postAdEvent(getPositionId() + "004", getDescription() + "闪屏点击", "");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AnalysisReportUtil.postAdEvent(getPositionId() + "003", getDescription() + "闪屏展示", "");
                    }

                    @Override
                    public void onAdSkip() {
                        AnalysisReportUtil.postAdEvent(getPositionId() + "005", getDescription() + "闪屏跳过", "");
                        // A skip posts the 005 event before closing; the countdown end in
                        // onAdTimeOver closes without an event.
                        onShowAdClose();
                    }

                    @Override
                    public void onAdTimeOver() {
                        onShowAdClose();
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    /**
     * Unlike the other fetch methods, this one also hides the BD and TT containers before
     * requesting, and the SDK both fetches and shows into the GDT container.
     */
    private void fetchGDTSplashAD() {
        gdtAdContainer = (RelativeLayout)this.findViewById(R.id.rl_gdt);
        gdtAdContainer.setVisibility(View.VISIBLE);
        this.findViewById(R.id.rl_bd).setVisibility(View.GONE);
        this.findViewById(R.id.rl_ttad).setVisibility(View.GONE);
        fetchSplashADTime = System.currentTimeMillis();
        gdtSplashAd = new SplashAD(this, adId, gdtAdListener, 0);
        gdtSplashAd.fetchAndShowIn(gdtAdContainer);
    }

    private void fetchBDSplashAD() {
        bdAdContainer = (RelativeLayout) this.findViewById(R.id.rl_bd);
        bdAdContainer.setVisibility(View.VISIBLE);
        // The timeout extra is passed as the text "4200", matching AD_TIME_OUT in ms.
        RequestParameters requestParameters = new RequestParameters.Builder()
                .addExtra("timeout","4200")
                //前端展示广告之前是否调接口拉取广告
                .addExtra("fetchAd","true")
                //是否显示下载弹窗
                .addExtra("displayDownloadInfo","true")
                .addExtra("use_dialog_frame","true")
                .addExtra("region_click","true")
                .build();
        bdSplashAd = new SplashAd(this, adId, requestParameters, listener);
        //开屏函数调用
        bdSplashAd.loadAndShow(bdAdContainer);
    }




    /**
     * BD callbacks: a fill sets isLoad and posts 002, a failure hides the container and calls
     * onShowAdFail, and both dismissal and landing-page close end the splash.
     */
    SplashLpCloseListener listener=new SplashLpCloseListener() {
        //lp页面关闭回调
        @Override
        public void onLpClosed() {
            Log.e("AdSplashPollActivity", "onLpClosed: " );
            Toast.makeText(AdSplashPollActivity.this, "lp页面关闭", Toast.LENGTH_SHORT).show();
            // Closing the landing page ends the splash directly, without the bgCanJump check that
            // onAdDismissed uses.
            onShowAdClose();
        }

        @Override
        public void onAdDismissed() {
            Log.e("AdSplashPollActivity", "onAdDismissed: " );
            Log.i("RSplashActivity", "onAdDismissed");
            // Routed through bdNext so a dismissal while paused waits for onResume.
            bdNext();
        }

        @Override
        public void onADLoaded() {
            Log.e("AdSplashPollActivity", "onADLoaded: " );
            isLoad=true;
            AnalysisReportUtil.postAdEvent(getPositionId()+"002",getDescription()+"闪屏填充","");
            Log.i("RSplashActivity", "onADLoaded");
        }

        @Override
        public void onAdFailed(String s) {
            Log.e("AdSplashPollActivity", "onAdFailed: " );
            Log.i("RSplashActivity",s);
            bdAdContainer.setVisibility(View.GONE);
            onShowAdFail();
        }

        @Override
        public void onAdPresent() {
            Log.e("AdSplashPollActivity", "onAdPresent: " );
            Log.i("RSplashActivity", "onAdPresent");
            AnalysisReportUtil.postAdEvent(getPositionId()+"003",getDescription()+"闪屏展示","");
        }

        @Override
        public void onAdClick() {
            Log.e("AdSplashPollActivity", "onAdClick: " );
            Log.i("RSplashActivity", "onAdClick");
            AnalysisReportUtil.postAdEvent(getPositionId()+"004",getDescription()+"闪屏点击","");
        }
    };


    /**
     * GDT callbacks: a fill sets isLoad and the download-confirm listener, a no-ad result fails
     * after a minimum delay, and dismissal goes through next.
     */
    private SplashADListener gdtAdListener = new SplashADListener() {
        @Override
        public void onADDismissed() {
            AdSplashPollActivity.this.next();
        }

        @Override
        public void onNoAD(AdError error) {
            Log.i(
                "AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
                error.getErrorMsg()));
            // Example: a failure 500 ms after the fetch gives alreadyDelayMills 500 and a 1500 ms
            // delay; a failure after 2500 ms gives a delay of 0, so onShowAdFail runs on the next
            // main-loop pass.
            long alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime;//从拉广告开始到onNoAD已经消耗了多少时间
            long shouldDelayMills = alreadyDelayMills > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD - alreadyDelayMills;//为防止加载广告失败后立刻跳离开屏可能造成的视觉上类似于闪退的情况，根据设置的minSplashTimeWhenNoAD
            // 计算出还应该延时多久再跳转
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdSplashPollActivity.this.onShowAdFail();
                }
            }, shouldDelayMills);
        }


        @Override
        public void onADPresent() {
            Log.i("AD_DEMO", "onADPresent");
            AnalysisReportUtil.postAdEvent(getPositionId()+"003",getDescription()+"闪屏展示","");
        }

        @Override
        public void onADClicked() {
            AnalysisReportUtil.postAdEvent(getPositionId()+"004",getDescription()+"闪屏点击","");
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            Log.i("AD_DEMO", "onADTick");
        }

        @Override
        public void onADExposure() {
            Log.i("AD_DEMO", "onADExposure");
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
            // The download-confirm listener is attached only once an ad has loaded, using the
            // shared gdtDownloadListener.
            isLoad=true;
            //设置下载监听
            gdtSplashAd.setDownloadConfirmListener(AdDownloadListener.gdtDownloadListener);
            Log.i("AD_DEMO", "onADLoaded");
            AnalysisReportUtil.postAdEvent(getPositionId()+"002",getDescription()+"闪屏填充","");
        }

    };

    /**
     * Trace: after onCreate and onResume bgCanJump is true, so a dismissal in the foreground
     * closes at once; after a click opens another screen, onPause makes it false, the dismissal
     * only sets it true, and the return to onResume then closes.
     */
    private void bdNext(){
        if (bgCanJump) {
            onShowAdClose();
        } else {
            bgCanJump=true;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as backgrounded so a dismissal now is deferred rather than acted on.
        bgCanJump=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume bgCanJump is false, so nothing closes; it is true here only when
        // bdNext deferred a dismissal during the pause.
        if (bgCanJump) {
            onShowAdClose();
        }
        bgCanJump=true;
    }

    /**
     * 开屏广告加载失败展示
     */
    protected abstract void onShowAdFail();

    /**
     * 开屏广告展示结束
     */
    protected abstract void onShowAdClose();

    /**
     * 获取广告类型时使用的VIP标记
     */
    protected abstract boolean isVipShow();

    /**
     * 获取开屏位置ID
     */
    protected abstract String getPositionId();

    /**
     * 获取开屏描述
     */
    protected abstract String getDescription();

    /**
     * 开屏广告ID
     */
    protected abstract String getAdID();

    /**
     * 是否需要再请求下广告
     */
    protected abstract boolean isNeedReloadAd();

    /**
     * 是否展示跳过按钮
     */
    protected abstract boolean isShowSkip();

    /**
     * Public entry point for leaving the splash; it finishes this activity on every path.
     */
    public void startMainActivity() {
        beforeADFinish();
    }

    private void beforeADFinish() {
        boolean isFirst = false;
        try {
            // A missing or unreadable FIRST extra is treated as not first launch.
            isFirst = getIntent().getBooleanExtra("FIRST", false);//是否是第一次启动
        } catch (Exception e) {
            // 什么都不做
        }
        // The first launch always goes to WelcomeActivity, regardless of VIP status or app mode.
        if (isFirst) {
            //第一次启动App
            Intent it = new Intent(this, WelcomeActivity.class);
            startActivity(it);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
            return;
        }

        // 开启主界面，增加淡入效果。
        Intent mainIntent;
        // In the two VIP modes any non-VIP user is sent to PayAheadActivity; VIP users go to
        // MainActivity.
        switch (ConfigInfo.getInstance().getAppMode()) {
            case MODE_ONLY_VIP:
            case MODE_VIP_AND_AD:
                if (!AccountManager.isVip()) {
                    mainIntent = new Intent(this, PayAheadActivity.class);
                } else {
                    mainIntent = new Intent(this, MainActivity.class);
                }
                break;
            default:
                // In other modes PayAheadActivity is shown only if the daily-free flag is set and
                // the user is not VIP.
                if (PreferencesUtil.isDailyFreeAheadShow() && (!AccountManager.isVip())) {
                    mainIntent = new Intent(this, PayAheadActivity.class);
                } else {
                    mainIntent = new Intent(this, MainActivity.class);
                }
                break;
        }
        startActivity(mainIntent);
        // The fade transition is applied right after startActivity, and finish removes the splash
        // from the back stack.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        finish();
    }

    /**
     * If canJump is false the first call only sets it true, so the splash closes on the following
     * call.
     */
    private void next() {
        if (canJump) {
            onShowAdClose();
        } else {
            canJump = true;
        }
    }



    /**
     * The watchdog stops and the Baidu splash is destroyed with the activity, and the field is
     * cleared. This is done after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without the cancel, a watchdog still ticking could call onShowAdClose after the activity
        // has been destroyed.
        countDownTimer.cancel();
        if(bdSplashAd!=null){
            bdSplashAd.destroy();
            bdSplashAd=null;
        }
    }

}
