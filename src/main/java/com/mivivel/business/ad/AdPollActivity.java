/*
 * Base activity that picks an ad platform through AdManager, loads a rewarded video from the
 * chosen SDK (TT, GDT or BD), and turns that SDK's callbacks into analytics events and calls to
 * abstract hooks that subclasses implement. onCreate asks for the platform type and ad ID, then
 * showAd reads both again, checks isNeedReloadAd and hands off to one per-platform loader. Each
 * loader relies on one of the three listener fields. Fill, show and click callbacks post a generic
 * event code and a position code built from getPositionId() plus a three-digit step. Reward, close
 * and failure callbacks forward to onRewardVerify, onShowAdClose and onShowAdFail, and the public
 * timestamps are set at platform-specific points.
 */
package com.mivivel.business.ad;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.ToastUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * Ad辅助基类
 */
public abstract class AdPollActivity extends BaseActivity {
    /**
     * 日志标签
     */
    private static final String TAG = "AdPollActivity";

    /**
     * 广告位ID
     */
    private String adId;
    /**
     * 广告平台
     */
    private int adType;
    /**
     * 广告是否加载完毕
     */
    private boolean adLoaded = false;

    //广告SDK
    //视频激励
    private TTAdNative mTTAdNative;
    /**
     * Loaded TT ad, assigned in onRewardVideoAdLoad; showAd resets mTTAdNative, gdtRewardVideoAD
     * and bdRewardVideoAD but not this field.
     */
    private TTRewardVideoAd ttRewardVideoAd;
    /**
     * Set only by showGDTAd and cleared by showAd; gdtAdListener.onADLoad checks it for null
     * before showing.
     */
    private RewardVideoAD gdtRewardVideoAD;
    private RewardVideoAd bdRewardVideoAD;

    /**
     * Millisecond wall-clock marks for subclasses. The start is set when a GDT load begins, when
     * BD reports the ad shown, or just after the TT show call. The end is set on reward,
     * completion or close, depending on the platform.
     */
    public long startTimeStamp;
    public long endTimeStamp;

    /**
     * 埋点位置与描述
     */
    private String positionId;
    private String description;

    /**
     * 触发激励视频的入口是抽象的，填充、点击等事件无法自定义，所以在这里统一添加埋点
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalysisReportUtil.initAdConfig();
        setTheme(R.style.Transparent);
        // A type of -1 means no ad, so the activity goes straight to onShowAdClose without loading
        // anything.
        adType = AdManager.getInstance().getAdType(isVipShow());
        if (adType == -1) {
            onShowAdClose();
        } else {
            // A null ad ID reports failure code 4001005 and calls onShowAdFail instead of loading.
            adId = getAdID();
            if (adId != null) {
                AnalysisReportUtil.postEvent("3000001", adId, "", "3000", "激励视频请求", null);
                // showAd fetches the type and ID again itself, so the values read here only choose
                // the branch and feed the request event.
                showAd();
            } else {
                AnalysisReportUtil.postAdEvent("4001005", "激励视频广告展示失败", "");
                onShowAdFail();
            }
        }
        // These two request events are posted on every path, after the branch, including the no-ad
        // and failure paths; the position code appends 001, so a position ID of 3001 yields event
        // 3001001.
        AnalysisReportUtil.postAdEvent("4001001", "激励视频广告请求", "");
        AnalysisReportUtil.postAdEvent(getPositionId() + "001", getDescription() + "激励视频广告请求", "");
    }


    /**
     * 重新加载广告
     */
    public void showAd() {
        // Drops the SDK handles from any earlier attempt so each call builds fresh objects; type
        // and ID are re-read on every call instead of reusing onCreate's values.
        mTTAdNative = null;
        gdtRewardVideoAD = null;
        bdRewardVideoAD = null;
        adType = AdManager.getInstance().getAdType(isVipShow());
        adId = getAdID();

        Log.e("AdPollActivity", adId);

        // When the subclass reports no reload is needed, a timeout toast is shown and the activity
        // finishes without calling any hook.
        if (isNeedReloadAd()) {
            // -1: 无广告, 1: 穿山甲, 2: 百度, 3: 广点通
            switch (adType) {
                // Type -1 here finishes directly rather than calling onShowAdClose as onCreate
                // does; a type other than -1, 1, 2 or 3 matches no case, so nothing is loaded.
                case -1:
                    finish();
                    break;
                case 1:
                    showTTAd();
                    break;
                case 3:
                    showGDTAd();
                    break;
                case 2:
                    showBDAd();
                    break;
            }
        } else {
            ToastUtil.show(R.string.toast_ad_load_time_out);
            finish();
        }
    }


    /**
     * The result of this request arrives in ttAdListener, which also shows the ad.
     */
    private void showTTAd() {
        //step2:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
        //step3:创建广告请求参数AdSlot,具体参数含义参考文档
        loadTTAd(adId, 1); // 竖屏
    }

    private void showGDTAd() {
        // GDT is only loaded here; display happens in gdtAdListener.onADLoad once the ad passes
        // the expiry check.
        gdtRewardVideoAD = new RewardVideoAD(this, adId, gdtAdListener);
        gdtRewardVideoAD.loadAD();
        startTimeStamp = System.currentTimeMillis();
    }

    private void showBDAd() {
        // Load only; nothing is shown until bdAdListener reports the video downloaded.
        bdRewardVideoAD = new com.baidu.mobads.sdk.api.RewardVideoAd(this, adId, bdAdListener);
        bdRewardVideoAD.load();
    }

    /**
     * Builds the TT request: a reward of 1 named vip, a 500x500 express size, the account ID as
     * user ID and the given orientation. mTTAdNative must already be created by showTTAd.
     */
    private void loadTTAd(String codeId, int orientation) {
        //创建TTAdNative对象,用于调用广告请求接口
        //创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setRewardName("vip") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setExpressViewAcceptedSize(500, 500)
                .setUserID(AccountManager.getId())//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(orientation) //必填参数，期望视频的播放方向：HORIZONTAL或VERTICAL
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, ttAdListener);

    }

    /*************************************************************************
     * GDT
     *************************************************************************/
    private RewardVideoADListener gdtAdListener = new RewardVideoADListener() {
        // On GDT fill, marks the ad loaded and shows it only if it has not been shown yet and is
        // not about to expire; otherwise only a toast appears and no hook is called.
        @Override
        public void onADLoad() {
            AnalysisReportUtil.postAdEvent("4001002", "激励视频填充", "");
            AnalysisReportUtil.postAdEvent(getPositionId() + "002", getDescription() + "激励视频广告填充", "");
            adLoaded = true;
            if (gdtRewardVideoAD != null) {
                // 要确保广告展示在最前面，所以使用当前 Activity 进行展示广告
                if (!gdtRewardVideoAD.hasShown()) {
                    // 激励视频广告页面展示
                    long delta = 1000; //建议给广告过期时间加个buffer，单位ms，这样可以保证废广告不会因为缓存而进入交易，导致无效流量。
                    //广告展示检查1：广告成功加载，此处也可以使用videoCached来实现视频预加载完成后再展示激励视频广告的逻辑
                    if (SystemClock.elapsedRealtime() < (gdtRewardVideoAD.getExpireTimestamp() - delta)) {
                        // Worked check with the 1000 ms buffer: an expire timestamp of 60000 on
                        // the elapsedRealtime clock allows showing only while elapsedRealtime is
                        // below 59000.
                        gdtRewardVideoAD.showAD(AdPollActivity.this);
                    } else {
                        String msg = ResourceHelper.getString(R.string.toast_ad_load_expired);
                        ToastUtil.show(msg, Toast.LENGTH_LONG);
                    }
                } else {
                    String msg = ResourceHelper.getString(R.string.toast_ad_has_load);
                    ToastUtil.show(msg, Toast.LENGTH_LONG);
                }
                //GDT广告API 需要设置APP下载提示信息
                gdtRewardVideoAD.setDownloadConfirmListener(AdDownloadListener.gdtDownloadListener);
            } else {
                // Reached when gdtRewardVideoAD is null, which only happens after showAd cleared
                // it and chose a platform other than GDT.
                String msg1 = ResourceHelper.getString(R.string.toast_ad_load_finish_show);
                ToastUtil.show(msg1, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onVideoCached() {
        }

        @Override
        public void onADShow() {
        }

        @Override
        public void onADExpose() {
            // GDT posts the show event from onADExpose; onADShow is left empty.
            AnalysisReportUtil.postAdEvent("4001003", "激励视频广告展示", "");
            AnalysisReportUtil.postAdEvent(getPositionId() + "003", getDescription() + "激励视频广告展示", "");
        }

        @Override
        public void onReward(Map<String, Object> map) {
            // The reward closes the timing window; what the reward grants is left to the
            // subclass's onRewardVerify.
            endTimeStamp = System.currentTimeMillis();
            onRewardVerify();
        }

        @Override
        public void onADClick() {
            AnalysisReportUtil.postAdEvent("4001004", "激励视频广告点击", "");
            AnalysisReportUtil.postAdEvent(getPositionId() + "004", getDescription() + "激励视频广告点击", "");
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onADClose() {
            // Close calls onShowAdClose whether or not onReward fired.
            onShowAdClose();
        }

        @Override
        public void onError(AdError adError) {
            // Load and display errors share one failure code, 4001005.
            AnalysisReportUtil.postAdEvent("4001005", "激励视频广告展示失败", "");
            onShowAdFail();
        }
    };

    /*************************************************************************
     * BD
     *************************************************************************/
    private com.baidu.mobads.sdk.api.RewardVideoAd.RewardVideoAdListener bdAdListener = new com.baidu.mobads.sdk.api.RewardVideoAd.RewardVideoAdListener() {
        @Override
        public void onAdShow() {
            // For BD the start mark is taken when the ad is displayed, not when it is loaded.
            startTimeStamp = System.currentTimeMillis();
            AnalysisReportUtil.postAdEvent("4001003", "激励视频广告展示", "");
            AnalysisReportUtil.postAdEvent(getPositionId() + "003", getDescription() + "激励视频广告展示", "");
        }

        @Override
        public void onAdClick() {
            AnalysisReportUtil.postAdEvent("4001004", "激励视频广告点击", "");
            AnalysisReportUtil.postAdEvent(getPositionId() + "004", getDescription() + "激励视频广告点击", "");
        }

        @Override
        public void onAdClose(float playScale) {
            // playScale is ignored; every close calls onShowAdClose.
            onShowAdClose();
        }

        @Override
        public void onAdFailed(String reason) {
            Log.e(TAG, "bdad load failed " + reason);
            AnalysisReportUtil.postAdEvent("4001005", "激励视频广告展示失败", "");
            onShowAdFail();
        }

        @Override
        public void onVideoDownloadSuccess() {
            // BD fill is counted on video download success, not in onAdLoaded, which is empty.
            AnalysisReportUtil.postAdEvent("4001002", "激励视频填充", "");
            AnalysisReportUtil.postAdEvent(getPositionId() + "002", getDescription() + "激励视频广告填充", "");
            // Baidu is shown only once its video has downloaded. A download failure goes to the
            // fail path.
            bdRewardVideoAD.show();
        }

        @Override
        public void onVideoDownloadFailed() {
            Log.e(TAG, "bdad onVideoDownloadFailed");
            AnalysisReportUtil.postAdEvent("4001005", "激励视频广告展示失败", "");
            onShowAdFail();
        }

        @Override
        public void playCompletion() {
            // playCompletion is the only BD callback that reaches onRewardVerify; onAdSkip does
            // nothing.
            endTimeStamp = System.currentTimeMillis();
            AdPollActivity.this.onRewardVerify();
        }

        @Override
        public void onAdSkip(float playScale) {
        }

        @Override
        public void onAdLoaded() {
        }
    };

    /*************************************************************************
     * CSJ
     *************************************************************************/
    private TTAdNative.RewardVideoAdListener ttAdListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            Log.e(TAG, "Callback --> onError: " + code + ", " + message);
            //广告展示失败
            AnalysisReportUtil.postAdEvent("4001005", "激励视频广告展示失败", "");
            onShowAdFail();
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            // Each TT fill bumps a count in AdManager before anything is shown.
            AdManager.getInstance().updateTTADVideoADCount();
            AnalysisReportUtil.postAdEvent("4001002", "激励视频填充", "");
            AnalysisReportUtil.postAdEvent(getPositionId() + "002", getDescription() + "激励视频广告填充", "");
            // For TT, adLoaded is set false on fill and true only in onRewardVideoCached, whereas
            // GDT sets it true on load.
            adLoaded = false;
            ttRewardVideoAd = ad;
            // The interaction listener is attached before showRewardVideoAd, so the show, click,
            // reward and close callbacks apply to this display.
            ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    AnalysisReportUtil.postAdEvent("4001003", "激励视频广告展示", "");
                    AnalysisReportUtil.postAdEvent(getPositionId() + "003", getDescription() + "激励视频广告展示", "");
                }

                @Override
                public void onAdVideoBarClick() {
                    AnalysisReportUtil.postAdEvent("4001004", "激励视频广告点击", "");
                    AnalysisReportUtil.postAdEvent(getPositionId() + "004", getDescription() + "激励视频广告点击", "");
                }

                @Override
                public void onAdClose() {
                    // TT sets endTimeStamp on both completion and close, so a later close
                    // overwrites the completion time.
                    endTimeStamp = System.currentTimeMillis();
                    onShowAdClose();
                }

                @Override
                public void onVideoComplete() {
                    endTimeStamp = System.currentTimeMillis();
                }

                @Override
                public void onVideoError() {
                    //广告展示失败
                    AnalysisReportUtil.postAdEvent("4001005", "激励视频广告展示失败", "");
                    onShowAdFail();
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    String message = "verify:" + rewardVerify + " amount:" + rewardAmount +
                            " name:" + rewardName;

                    // The reward is forwarded whatever rewardVerify, rewardAmount and rewardName
                    // hold; the outer-class qualifier is needed because this listener declares its
                    // own onRewardVerify.
                    AdPollActivity.this.onRewardVerify();
                }

                @Override
                public void onSkippedVideo() {
                    Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo");
                }
            });

            //展示广告，并传入广告展示的场景
            ttRewardVideoAd.showRewardVideoAd(AdPollActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            startTimeStamp = System.currentTimeMillis();
        }

        @Override
        public void onRewardVideoCached() {
            // Caching only sets the flag; the ad was already shown from onRewardVideoAdLoad
            // without waiting for it.
            adLoaded = true;
        }
    };


    /**
     * 激励广告异常等原因引起的加载失败
     */
    protected abstract void onShowAdFail();

    /**
     * 用于获取广告平台类型的VIP展示标识
     */
    protected abstract boolean isVipShow();

    /**
     * 是否需要加载广告，否则提示超时并关闭
     */
    protected abstract boolean isNeedReloadAd();

    /**
     * 广告展示完毕
     */
    protected abstract void onShowAdClose();

    /**
     * 获取广告位ID
     */
    protected abstract String getAdID();

    /**
     * 奖励回调函数
     */
    protected abstract void onRewardVerify();


    /**
     * Resets the inherited isBackground flag here and again in onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isBackground = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isBackground = false;
    }

    /**
     * Prefix for the position-specific analytics codes; each event appends a step: 001 request,
     * 002 fill, 003 show, 004 click.
     */
    protected abstract String getPositionId();

    /**
     * Prepended to the Chinese event labels of the position-specific events.
     */
    protected abstract String getDescription();
}
