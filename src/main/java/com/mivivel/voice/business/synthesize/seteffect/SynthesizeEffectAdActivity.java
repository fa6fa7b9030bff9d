/*
 * Reward-ad screen opened from the synthesis screen's VIP dialog. It picks an ad unit by the
 * current ad type and retries a failed show after refreshing the type. On close it either requests
 * free VIP or advances the shared NeedVipDialog step and returns a cancelled result.
 */
package com.mivivel.voice.business.synthesize.seteffect;

import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.ad.AdPollActivity;
import com.mivivel.voice.dialog.NeedVipDialog;

public class SynthesizeEffectAdActivity extends AdPollActivity {
    private int reloadCount;

    @Override
    protected String getAdID() {
        // Types 1, 2 and 3 each map to their own string resource; any other type returns null.
        int type = AdManager.getInstance().getAdType();
        String positionId = null;
        switch (type) {
            case 1:
                positionId = StringUtils.getString(R.string.ttad_reward_synthesize);
                break;
            case 2:
                positionId = StringUtils.getString(R.string.bd_reward_synthesize);
                break;
            case 3:
                positionId = StringUtils.getString(R.string.gdt_reward_synthesize);
                break;
        }
        return positionId;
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
        // Counts every call: the first three return true, and the fourth and later return false.
        reloadCount++;
        if (reloadCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        }
        Log.e("TEST", "展示");
        return true;
    }

    @Override
    protected void onShowAdClose() {
        AdManager.getInstance().refreshAdType();
        // step is static on NeedVipDialog, so its count persists across dialogs. A close at step 0
        // or 1 sets a cancelled result and advances the step. A close at step 2 requests free VIP
        // without setting a result.
        if (NeedVipDialog.step == 2) {
            AdManager.getInstance().requestFreeVip(() -> {

            });
        } else {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            if (NeedVipDialog.step < 2) {
                NeedVipDialog.step++;
            }
        }
        finish();
    }

    @Override
    protected void onShowAdFail() {
        // On a failed show, refreshes the ad type and tries showing again.
        AdManager.getInstance().refreshAdType();
        Log.e("TEST", "AdType： " + AdManager.getInstance().getAdType());
        showAd();
    }

    @Override
    protected void onRewardVerify() {

    }
}
