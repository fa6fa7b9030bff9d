/*
 * Reward-ad screen for the synthesis feature, built on AdPollActivity's hooks. It picks the ad ID
 * for the current ad type, allows a limited number of reloads, and refreshes the ad type and shows
 * again when an ad fails.
 */
package com.mivivel.business.synthesize;

import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;

/**
 * 文字合成广告活动
 */
public class SynthesizeAdActivity extends AdPollActivity {

    private int reloadCount;

    @Override
    protected String getAdID() {
        String mAdId = null;
        // Ad types 1, 3 and 2 each map to their own reward ad string resource; any other type
        // returns null.
        switch (AdManager.getInstance().getAdType()) {
            case 1:
                mAdId = StringUtils.getString(R.string.ttad_reward_synthesize);
                break;
            case 3:
                mAdId = StringUtils.getString(R.string.gdt_reward_synthesize);
                break;
            case 2:
                mAdId = StringUtils.getString(R.string.bd_reward_synthesize);
                break;
            default:
                break;
        }
        return mAdId;
    }

    @Override
    protected boolean isVipShow() {
        return false;
    }

    @Override
    protected String getPositionId() {
        return null;
    }

    @Override
    protected String getDescription() {
        return null;
    }


    @Override
    protected boolean isNeedReloadAd() {
        // Counts every reload request: calls one to three return true, and the fourth and later
        // return false.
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
    protected void onShowAdClose() {
        AdManager.getInstance().refreshAdType();
        finish();
    }

    @Override
    protected void onShowAdFail() {
        AdManager.getInstance().refreshAdType();
        Log.e("TEST", "AdType： " + AdManager.getInstance().getAdType());
        showAd();
    }

    @Override
    protected void onRewardVerify() {
        // A verified reward records the synthesis ad timestamp in AdManager; closing the ad
        // refreshes the ad type and finishes.
        AdManager.getInstance().updateAdSynthesizeTimeStamp();
    }

}
