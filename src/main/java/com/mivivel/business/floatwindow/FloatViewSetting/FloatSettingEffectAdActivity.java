/*
 * Runs a rewarded ad for the floating-window effect settings on top of the ad polling base
 * activity. It supplies the base with the ad unit id, the position id and the description it
 * needs, and caps reloads at three. When the ad closes, it reads the static NeedVipDialog.step
 * counter, which it shares with the effects screen. At 3 it asks for a free VIP grant; otherwise
 * it returns RESULT_CANCELED and raises the counter. In both cases it then finishes.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.utils.AnalysisReportUtil;

public class FloatSettingEffectAdActivity extends AdPollActivity {
    /**
     * Counts calls to isNeedReloadAd on this instance and is never reset, so the cap covers the
     * whole life of the activity.
     */
    private int reloadCount;


    @Override
    protected String getAdID() {
        // The ad type from AdManager picks one of three string resources. Any other type leaves
        // adId null.
        String adId = null;
        int adType = AdManager.getInstance().getAdType(isVipShow());
        switch (adType) {
            case 1:
                adId = StringUtils.getString(R.string.ttad_reward_float_effect_set);
                break;
            case 2:
                adId = StringUtils.getString(R.string.bd_reward_float_effect_set);
                break;
            case 3:
                adId = StringUtils.getString(R.string.gdt_reward_float_effect_set);
                break;
            default:
                break;
        }
        return adId;
    }

    @Override
    protected boolean isNeedReloadAd() {
        // The count is raised before the check, so calls one to three return true and the fourth
        // and later calls return false.
        reloadCount++;
        if (reloadCount > 3) {
            Log.e("TEST","超过重试次数 不展示");
            return false;
        }
       Log.e("TEST","展示");
        return true;
    }

    @Override
    protected String getPositionId() {
        return "3006";
    }

    @Override
    protected boolean isVipShow() {
        return true;
    }

    @Override
    protected void onShowAdClose() {
        // Refreshing first means the next request uses the updated ad type.
        AdManager.getInstance().refreshAdType(isVipShow());
        // step 3 requests free VIP. Lower values return RESULT_CANCELED and add one to step, which
        // stops at 3.
        if (NeedVipDialog.step == 3) {
            AdManager.getInstance().requestFreeVip(new AdManager.FreeVipCallBack() {
                @Override
                public void freeSuccess() {
                }
            });
        } else {
            setResult(RESULT_CANCELED, new Intent());
            if (NeedVipDialog.step < 3){
                NeedVipDialog.step++;
            }
        }
        finish();
    }

    @Override
    protected void onRewardVerify() {

    }

    @Override
    protected void onShowAdFail() {
        AdManager.getInstance().refreshAdType(isVipShow());
        // The event id is the position id with 005 appended, for example 3006005.
        AnalysisReportUtil.postAdEvent(getPositionId()+"005", getDescription()+"激励视频广告请求", "");
        showAd();
    }

    /**
     * The empty body swallows Back, so the ad screen can't be left that way.
     */
    @Override
    public void onBackPressed() {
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

    @Override
    protected String getDescription() {
        return "悬浮窗添加音效板块免费领会员";
    }
}
