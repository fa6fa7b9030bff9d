/*
 * Plays a rewarded video ad to grant the daily free membership, taking its position id and
 * description from the launching intent's "pos" and "des" extras. getAdID runs first and stores
 * those extras, which the position, description and reward-event methods then read back. The ad
 * code comes from the current ad type. On close the activity returns RESULT_CANCELED and finishes.
 * On failure it switches ad type and shows again.
 */
package com.mivivel.voice.business.main;

import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.ad.AdPollActivity;
import com.mivivel.voice.utils.AnalysisReportUtil;

public class DailyFreeAdActivity extends AdPollActivity {

    private String freeAdPositionId;
    private String positionDescription;

    private int reloadCount;

    @Override
    protected String getAdID() {
        // The extras are cached here, so getPositionId and getDescription return null if called
        // before this method.
        positionDescription = getIntent().getStringExtra("des");
        freeAdPositionId = getIntent().getStringExtra("pos");
        String adCodeId = null;
        // Types 1, 2 and 3 each map to their own reward ad code resource; any other type leaves
        // the id null.
        switch (AdManager.getInstance().getAdType()) {
            case 1:
                adCodeId = StringUtils.getString(R.string.ttad_reward_vip);
                break;
            case 2:
                adCodeId = StringUtils.getString(R.string.bd_reward_vip);
                break;
            case 3:
                adCodeId = StringUtils.getString(R.string.gdt_reward_vip);
                break;
        }
        return adCodeId;
    }

    @Override
    protected String getPositionId() {
        return freeAdPositionId;
    }

    @Override
    protected String getDescription() {
        return positionDescription;
    }


    @Override
    protected boolean isNeedReloadAd() {
        // The counter is bumped before the check, so the first three calls return true and the
        // fourth and later return false.
        reloadCount++;
        if (reloadCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        } else {
            Log.e("TEST", "展示");
        }
        return true;
    }

    @Override
    protected void onShowAdClose() {
        AdManager.getInstance().refreshAdType();
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onShowAdFail() {
        // The ad type is refreshed before retrying, so the next showAd can use a different ad
        // type.
        AdManager.getInstance().refreshAdType();
        showAd();
    }

    @Override
    protected void onRewardVerify() {
        // The event id is the position id with "005" appended, e.g. "3002" becomes "3002005".
        AnalysisReportUtil.postAdEvent(freeAdPositionId + "005", positionDescription + "激励视频广告展示失败", "");
    }
}
