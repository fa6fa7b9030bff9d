/*
 * Rewarded-ad screen launched from SynthesizeEffectActivity to earn free VIP. The AdPollActivity
 * hooks choose the ad id by ad type, limit reloads, retry after a failure and, when the ad closes,
 * either request free VIP at step 3 or raise NeedVipDialog.step by one.
 */
package com.mivivel.business.synthesize.seteffect;

import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.utils.AnalysisReportUtil;

/**
 * 语音合成广告轮播页面及后处理模块
 */
public class SynthesizeEffectAdActivity extends AdPollActivity {
    /**
     * Counts reload requests for this activity instance only.
     */
    private int reloadCount;

    @Override
    protected boolean isVipShow() {
        return false;
    }

    @Override
    protected String getPositionId() {
        return "3004";
    }

    @Override
    protected String getDescription() {
        return "文字转语音效板块免费领会员";
    }

    @Override
    protected String getAdID() {
        // Ad types 1, 2 and 3 map to their own reward string resources; any other type leaves the
        // id null.
        int adType = AdManager.getInstance().getAdType(isVipShow());
        String adID = null;
        switch (adType) {
            case 1:
                adID = StringUtils.getString(R.string.ttad_reward_synthesize);
                break;

            case 2:
                adID = StringUtils.getString(R.string.bd_reward_synthesize);
                break;
            case 3:
                adID = StringUtils.getString(R.string.gdt_reward_synthesize);
                break;
        }

        return adID;
    }

    @Override
    protected boolean isNeedReloadAd() {
        reloadCount += 1;

        // The first three calls allow a reload; from the fourth call on, reloading is refused.
        if (reloadCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");

            return false;
        }

        Log.e("TEST", "展示");

        return true;

    }

    /**
     * The back key is ignored, so the screen closes only through the ad callbacks.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onRewardVerify() {

    }

    @Override
    protected void onShowAdClose() {

        AdManager.getInstance().refreshAdType(isVipShow());
        // At step 3 free VIP is requested and no result is set; below 3 the step is raised, so
        // three closed ads take it from 1 to 3.
        if (NeedVipDialog.step == 3) {
            AdManager.getInstance().requestFreeVip(() -> {
            });


        } else {
            Intent intent = new Intent();
            setResult(0, intent);
            if (NeedVipDialog.step < 3) {
                NeedVipDialog.step++;
            }

        }

        finish();

    }

    @Override
    protected void onShowAdFail() {

        AdManager.getInstance().refreshAdType(isVipShow());
        AnalysisReportUtil.postAdEvent(getPositionId() + "005", getDescription() + "激励视频广告请求失败", "");
        // After a failure the ad type is refreshed and showAd is called again; the event id
        // becomes "3004005".
        showAd();
    }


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


}
