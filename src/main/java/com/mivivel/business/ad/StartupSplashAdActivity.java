package com.mivivel.business.ad;

import android.os.Bundle;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;

/**
 * The splash ad at launch, from the network AdManager names; when it ends, or no network has an
 * ad after three tries, the app goes on to its first screen.
 */
public class StartupSplashAdActivity extends AdSplashPollActivity {

    private int reloadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAd();
    }

    @Override
    protected String getAdID() {
        // The cases follow the AdManager rotation. Because isVipShow is false here, a VIP gets
        // AD_NONE, which leads to an empty id.
        switch (AdManager.getInstance().getAdType(isVipShow())) {
            case 1:
                return StringUtils.getString(R.string.ttad_splash);
            case 2:
                return StringUtils.getString(R.string.bd_splash);
            case 3:
                return StringUtils.getString(R.string.gdt_splash);
            default:
                return "";
        }
    }

    @Override
    protected boolean isShowSkip() {
        return true;
    }

    @Override
    protected boolean isNeedReloadAd() {
        // Counts every failed load: true for the first three, false from the fourth on.
        return ++reloadCount <= 3;
    }

    @Override
    protected void onShowAdClose() {
        startMainActivity();
    }

    @Override
    protected void onShowAdFail() {
        // Move to the next network before retrying, so each retry asks a different one.
        AdManager.getInstance().refreshAdType(isVipShow());
        showAd();
    }

    @Override
    protected String getPositionId() {
        return "3000";
    }

    @Override
    protected String getDescription() {
        return "Launch splash";
    }

    @Override
    protected boolean isVipShow() {
        return false;
    }
}
