/*
 * Plays a rewarded ad through AdPollActivity to unlock one anchor. The anchor id comes from the
 * "id" extra, and once the reward is verified it goes into AccountManager's unlocked set, which
 * the list re-reads on resume. The ad unit follows the current ad type. A failure refreshes that
 * type and shows the ad again, and closing the ad advances NeedVipDialog's shared step.
 */
package com.mivivel.business.voicepackage.anchor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdPollActivity;
import com.mivivel.dialog.NeedVipDialog;

public class VoicePackageAnchorUnlockedAdActivity extends AdPollActivity {

    private int anchorId;
    private int reloadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getExtras() != null) {
            // Without the extra, anchorId stays 0.
            anchorId = getIntent().getExtras().getInt("id");
        }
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
    protected String getAdID() {
        // Ad types 1, 3 and 2 pick their own reward unit string; any other type gives null.
        switch (AdManager.getInstance().getAdType()) {
            case 1:
                return StringUtils.getString(R.string.ttad_reward_anchor);
            case 3:
                return StringUtils.getString(R.string.gdt_reward_anchor);
            case 2:
                return StringUtils.getString(R.string.bd_reward_anchor);
            default:
                return null;
        }
    }

    @Override
    protected boolean isNeedReloadAd() {
        // The count rises on every call: calls one to three return true, and the fourth and later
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
    protected void onRewardVerify() {
        AccountManager.addUnlockedAnchor(anchorId);
    }

    @Override
    protected boolean isVipShow() {
        return false;
    }

    @Override
    protected void onShowAdClose() {
        AdManager.getInstance().refreshAdType();
        Log.e("TEST", "AdType： " + AdManager.getInstance().getAdType());
        // The shared step moves forward on each close. Step 0 becomes 1 on the first close and 2
        // on the second, and the third close requests free VIP instead. Below step 2, the result
        // is set to cancelled, and the fragment answers request 555 with its dialog.
        if (NeedVipDialog.step == 2) {
            AdManager.getInstance().requestFreeVip(() -> {
            });
        } else {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            if (NeedVipDialog.step < 2) {
                NeedVipDialog.step++;
            }
        }
        finish();
    }

    @Override
    protected void onShowAdFail() {
        // The ad type is refreshed before retrying, so the next attempt may use a different ad
        // type.
        AdManager.getInstance().refreshAdType();
        showAd();
    }
}
