/*
 * Plays a rewarded video for the free-VIP flow, taking a description, a position id and a
 * free-mode flag from the launching Intent's "des", "pos" and "free" extras. getAdID reads those
 * extras, so getPositionId and getDescription return null until it has run. When the ad closes,
 * the shared DailyFreeVipDialog.step counter advances, and the free VIP is requested once that
 * counter has reached 3. The activity then either opens MainActivity or returns RESULT_CANCELED to
 * its caller. Display failures refresh the ad type and retry.
 */
package com.mivivel.business.main;

import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.dialog.DailyFreeVipDialog;
import com.mivivel.utils.AnalysisReportUtil;

/**
 * 展示广告跳业务的通用类
 */
public class DailyFreeAdActivity extends AdPollActivity {

    private String positionDescription;
    private String freeAdPositionId;
    private int reloadCount;
    private boolean isFromFreeMode = false;

    @Override
    protected String getAdID() {
        positionDescription = getIntent().getStringExtra("des");
        freeAdPositionId = getIntent().getStringExtra("pos");
        try {
            // Defaults to false when the "free" extra is missing; if reading it throws, the
            // exception is ignored and the field keeps false.
            isFromFreeMode = getIntent().getBooleanExtra("free", false);
        } catch (Exception e) {
        }
        // There is no -1 branch here; any type other than 1 to 3 gives a null id.
        int adType = AdManager.getInstance().getAdType(isVipShow());
        String adID = null;
        switch (adType) {
            case 1:
                adID = StringUtils.getString(R.string.ttad_reward_vip);
                break;
            case 2:
                adID = StringUtils.getString(R.string.bd_reward_vip);
                break;
            case 3:
                adID = StringUtils.getString(R.string.gdt_reward_vip);
                break;
            default:
                break;
        }
        return adID;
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
        // Calls 1 to 3 allow a reload and later calls refuse; nothing in this class resets the
        // counter.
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
        AdManager.getInstance().refreshAdType(isVipShow());
        // The request is checked before the increment, so it fires only on a close with step
        // already at 3, and step stops rising at 3. For example, from step 2 a close only moves
        // step to 3, and the next close triggers the request.
        if(DailyFreeVipDialog.step == 3) {
            AdManager.getInstance().requestFreeVip(() -> { });
        }
        if(DailyFreeVipDialog.step < 3) {
            DailyFreeVipDialog.step++;
        }
        // In free mode the activity moves forward to MainActivity with a fade instead of returning
        // a result.
        if (isFromFreeMode) {
            startActivity(new Intent(DailyFreeAdActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.anim_fade_in,R.anim.anim_fade_out);
            finish();
        } else {
            Intent intent = new Intent();
            // MainActivity's onActivityResult branches only on the request code, so this canceled
            // result still drives its next dialog or its VIP refresh.
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    protected void onShowAdFail() {
        AdManager.getInstance().refreshAdType(isVipShow());
        // The event id is the position id with "005" appended; for example, "3002" becomes
        // "3002005".
        AnalysisReportUtil.postAdEvent(freeAdPositionId+"005", positionDescription+"激励视频广告展示失败", "");
        showAd();
    }


    /**
     * Reward verification has no effect here; progress happens in onShowAdClose.
     */
    @Override
    protected void onRewardVerify() {
    }

    @Override
    protected boolean isVipShow() {
        return true;
    }

    /**
     * Back presses are ignored while the ad screen is showing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isBackground is cleared after super in both onStop and onDestroy.
        isBackground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isBackground = false;
    }
}
