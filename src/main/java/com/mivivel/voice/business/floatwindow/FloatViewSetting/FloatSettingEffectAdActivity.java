/*
 * A rewarded-ad screen for unlocking effects in the floating-window settings. It picks a placement
 * id string by ad type and reports failures. After a failure it asks AdManager for a new ad type
 * and shows an ad again. When the ad closes it steps through NeedVipDialog.step: it returns result
 * 0 while the step is below 2, and requests free VIP once the step reaches 2.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.ad.AdPollActivity;
import com.mivivel.voice.dialog.NeedVipDialog;
import com.mivivel.voice.utils.AnalysisReportUtil;

public class FloatSettingEffectAdActivity extends AdPollActivity {
    private int reloadCount = 0;

    @Override
    protected String getAdID() {
        // Stays null when the ad type is anything other than 1, 2 or 3.
        String posId = null;
        switch (AdManager.getInstance().getAdType()) {
            case 3:
                posId = StringUtils.getString(R.string.gdt_reward_float_effect_set);
                break;
            case 2:
                posId = StringUtils.getString(R.string.bd_reward_float_effect_set);
                break;
            case 1:
                posId = StringUtils.getString(R.string.ttad_reward_float_effect_set);
                break;
        }
        return posId;
    }

    @Override
    protected String getPositionId() {
        return "3006";
    }

    @Override
    protected String getDescription() {
        return "悬浮窗添加音效板块免费领会员";
    }

    @Override
    protected void onRewardVerify() {

    }

    @Override
    protected boolean isNeedReloadAd() {
        // The counter belongs to this activity instance: calls one to three return true, and the
        // fourth and later return false.
        reloadCount++;
        if (reloadCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        } else {
            Log.e("TEST", "展示");
            return true;
        }
    }

    @Override
    protected void onShowAdFail() {
        AdManager.getInstance().refreshAdType();
        // The event id joins the position id and "005", giving "3006005".
        AnalysisReportUtil.postAdEvent(getPositionId() + "005",
                getDescription() + "激励视频广告请求",
                "");

        // Tries again right away with whatever ad type refreshAdType chose.
        showAd();
    }

    @Override
    protected void onShowAdClose() {
        AdManager.getInstance().refreshAdType();
        // step is shared static state. From 0, one close raises it to 1 and the next to 2, and the
        // close after that requests free VIP instead.
        if (NeedVipDialog.step == 2) {
            AdManager.getInstance().requestFreeVip(new AdManager.OnFreeVipListener() {
                @Override
                public void onFree(boolean isSuccess, String userToken) {

                }
            });
        } else {
            Intent intent = new Intent();
            setResult(0, intent);
            if (NeedVipDialog.step < 2) {
                NeedVipDialog.step++;
            }
        }
        // The activity finishes on both branches, so each close ends this screen.
        finish();
    }
}
