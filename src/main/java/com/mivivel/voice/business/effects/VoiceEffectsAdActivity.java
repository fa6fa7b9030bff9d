/*
 * Reward-ad screen for voice effects, built on the callbacks of AdPollActivity. A failed show
 * refreshes AdManager's ad type and shows again. Closing the ad either requests free VIP when
 * NeedVipDialog.step is 2, or returns result 0 and advances step. The placement id is picked from
 * string resources by the current ad type, and reload requests stop after three.
 */
package com.mivivel.voice.business.effects;

import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.ad.AdPollActivity;
import com.mivivel.voice.dialog.NeedVipDialog;

public class VoiceEffectsAdActivity extends AdPollActivity {

    private int reloadCount;

    @Override
    protected void onShowAdFail() {
        AdManager.getInstance().refreshAdType();
        Log.e("TEST","AdType： " +AdManager.getInstance().getAdType());
        // Retries right after refreshing the ad type, so the placement id from getAdID follows the
        // new type.
        showAd();
    }

    @Override
    protected void onShowAdClose() {
        AdManager.getInstance().refreshAdType();
        if (NeedVipDialog.step == 2){
            AdManager.getInstance().requestFreeVip(() -> {
            });

        } else {
            Intent intent = new Intent();
            setResult(0, intent);
            // step goes 0, 1, 2 over successive closes and then stays at 2, after which the
            // free-VIP branch above runs instead.
            if (NeedVipDialog.step < 2){
                NeedVipDialog.step++;
            }
        }
        finish();
    }

    @Override
    protected void onRewardVerify() {
        AdManager.getInstance().updateAdEffectTimeStamp();
    }

    @Override
    protected String getAdID() {
        String AdID = null;
        int mAdType = AdManager.getInstance().getAdType();
        // Types 1, 2 and 3 pick their reward placement string; any other type leaves AdID null.
        switch (mAdType){
            case 1:
                // 穿山甲广告
                AdID = StringUtils.getString(R.string.ttad_reward_effect);
                break;
            case 2:
                // 百度广告
                AdID = StringUtils.getString(R.string.bd_reward_effect);
                break;
            case 3:
                // 广点通广告
                AdID = StringUtils.getString(R.string.gdt_reward_effect);
                break;
        }

        return AdID;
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
        // The count increases before the check, so calls 1 to 3 return true and the fourth and
        // later calls return false for this activity instance.
        reloadCount++;
        if (reloadCount > 3){
            Log.e("TEST","超过重试次数 不展示");
            return false;
        } else {
            Log.e("TEST","展示");
            return true;
        }
    }
}
