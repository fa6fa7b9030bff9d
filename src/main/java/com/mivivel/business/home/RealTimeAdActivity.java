/*
 * Rewarded-video ad screen for the real-time voice feature, filling in AdPollActivity's hooks: ad
 * id, position id, description, the reload decision and the close and fail callbacks. The ad id
 * follows the network type AdManager reports. A failed show logs an event and retries. On close,
 * the screen either requests free VIP (when NeedVipDialog.step is 3) or returns a result and
 * advances the step, then finishes. The back key is ignored.
 */
package com.mivivel.business.home;

import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.utils.AnalysisReportUtil;

/**
 * 首页实时变声权限激励广告页
 */
public class RealTimeAdActivity extends AdPollActivity {

    /**
     * Counts reload checks over the activity's life. The first three return true and the fourth
     * onward return false.
     */
    private int reloadCount;

    @Override
    protected void onShowAdClose() {
        //广告关闭会调用
        AdManager.getInstance().refreshAdType(isVipShow());

        //step 为 3 时进行免费送vip的请求
        if (NeedVipDialog.step == 3) {
            AdManager.getInstance().requestFreeVip(() -> {
            });
        } else {
            //回调onActivityResult设置结果码,返回到calling页面
            setResult(0, new Intent());

            // Caps step at 3: a close at step 2 raises it to 3, and the next close then takes the
            // free-VIP branch.
            if (NeedVipDialog.step < 3) {
                NeedVipDialog.step++;
            }
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        //没播放完广告 不允许点击返回键
    }

    @Override
    protected void onShowAdFail() {
        AdManager.getInstance().refreshAdType(isVipShow());
        // The event code is the position id with 005 appended, here 3011005.
        AnalysisReportUtil.postAdEvent(getPositionId() + "005", getDescription() + "激励视频广告请求失败", "");
        showAd();
    }

    @Override
    protected String getAdID() {
        String adID = null;
        // Types 1, 2 and 3 each pick that network's realtime reward string; any other type leaves
        // the id null.
        switch (AdManager.getInstance().getAdType(isVipShow())) {
            case 1:
                adID = StringUtils.getString(R.string.ttad_reward_realtime);
                break;
            case 2:
                adID = StringUtils.getString(R.string.bd_reward_realtime);
                break;
            case 3:
                adID = StringUtils.getString(R.string.gdt_reward_realtime);
                break;
        }
        return adID;
    }

    @Override
    protected String getPositionId() {
        return "3011";
    }

    @Override
    protected void onRewardVerify() {
    }

    @Override
    protected boolean isVipShow() {
        return false;
    }

    @Override
    protected boolean isNeedReloadAd() {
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
    protected String getDescription() {
        return "实时变声领会员";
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
