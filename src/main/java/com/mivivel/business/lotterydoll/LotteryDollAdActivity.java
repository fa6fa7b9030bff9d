/*
 * Shows a reward video ad through AdPollActivity and reports to its caller whether the reward was
 * earned. A failed show refreshes the ad type and tries again, with reloads limited to three
 * attempts. Closing the ad sets the result and finishes the screen.
 */
package com.mivivel.business.lotterydoll;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;

/**
 * The reward video the stamps page asks for; answers AD_REWARD_RESULT_CODE once it was watched.
 */
public class LotteryDollAdActivity extends AdPollActivity {

    /**
     * Set by the reward callback. It decides on close whether the caller gets
     * AD_REWARD_RESULT_CODE or RESULT_CANCELED.
     */
    private boolean rewarded;
    private int reloadCount;

    @Override
    protected void onRewardVerify() {
        rewarded = true;
    }

    @Override
    protected void onShowAdClose() {
        AdManager.getInstance().refreshAdType(isVipShow());
        setResult(rewarded ? LotteryDollFragment.AD_REWARD_RESULT_CODE : RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onShowAdFail() {
        AdManager.getInstance().refreshAdType(isVipShow());
        // The ad type is refreshed first, so the next attempt asks getAdID again.
        showAd();
    }

    @Override
    protected boolean isNeedReloadAd() {
        // Pre-increment: calls 1 to 3 return true, and the fourth and later calls return false.
        return ++reloadCount <= 3;
    }

    @Override
    protected String getAdID() {
        // Ad types 1, 2 and 3 each select their own stamps ad id; any other type gives null.
        switch (AdManager.getInstance().getAdType(isVipShow())) {
            case 1:
                return StringUtils.getString(R.string.ttad_reward_stamps);
            case 2:
                return StringUtils.getString(R.string.bd_reward_stamps);
            case 3:
                return StringUtils.getString(R.string.gdt_reward_stamps);
            default:
                return null;
        }
    }

    /**
     * The stamps page rewards VIPs too.
     */
    @Override
    protected boolean isVipShow() {
        return true;
    }

    @Override
    protected String getPositionId() {
        return "3013";
    }

    @Override
    protected String getDescription() {
        return "Stamps page reward";
    }

    @Override
    public void onBackPressed() {
    }
}
