/*
 * Reward ad screen for voice effects built on AdPollActivity. This subclass supplies the ad id,
 * position, description and the retry decision, and handles the close, failure and reward
 * callbacks. getAdID also reads title, positionId and description from the launching intent, so
 * the other getters return null until it has run.
 */
package com.mivivel.business.effects;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.ToastUtil;

public class VoiceEffectsAdActivity extends AdPollActivity {

    private String title;
    private String positionId;
    private String description;
    private int reloadCount;

    @Override
    protected String getAdID() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            title = bundle.getString("title");
            positionId = bundle.getString("positionId");
            description = bundle.getString("description");
        }

        String adId = null;
        // Ad type 1, 2 or 3 selects the matching reward effect string resource; any other value
        // leaves adId null.
        switch (AdManager.getInstance().getAdType(isVipShow())) {
            case 1:
                adId = StringUtils.getString(R.string.ttad_reward_effect);
                break;
            case 2:
                adId = StringUtils.getString(R.string.bd_reward_effect);
                break;
            case 3:
                adId = StringUtils.getString(R.string.gdt_reward_effect);
                break;
        }
        return adId;
    }

    @Override
    protected String getPositionId() {
        return positionId;
    }

    @Override
    protected String getDescription() {
        return description;
    }

    /**
     * Counts each call: the first three calls return true and every call from the fourth onward
     * returns false, per activity instance.
     */
    @Override
    protected boolean isNeedReloadAd() {
        reloadCount ++;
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
        AdManager.getInstance().refreshAdType(isVipShow());
        // If the step counter has reached 3 and the intent carried no title, a free VIP request is
        // made and the activity finishes only in that request's callback. Otherwise the counter
        // advances, capped at 3, and the activity finishes at once with result code 0.
        if (NeedVipDialog.step == 3 && title == null) {
            ToastUtil.show(com.mivivel.R.string.toast_receiving);
            AdManager.getInstance().requestFreeVip(() -> {
                Intent returnIntent = new Intent();
                setResult(0, returnIntent);
                finish();
            });
        } else {
            if (NeedVipDialog.step < 3) {
                NeedVipDialog.step++;
            }
            Intent returnIntent = new Intent();
            setResult(0, returnIntent);
            finish();
        }
    }

    @Override
    protected void onShowAdFail() {
        AdManager.getInstance().refreshAdType(isVipShow());
        AnalysisReportUtil.postAdEvent(getPositionId() + "005", getDescription() + "激励视频广告请求", "");
        showAd();
    }

    @Override
    protected void onRewardVerify() {
        // On reward, the effect named by the intent title is marked in AdManager with true.
        AdManager.getInstance().updateShowEffectNeedVip(title,true);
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

    /**
     * The empty body means the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected boolean isVipShow() {
        return true;
    }
}
