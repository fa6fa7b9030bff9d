/*
 * Shows a skippable splash ad as soon as the activity is created, and finishes when the ad closes.
 * The ad unit comes from the ad type AdManager reports for the VIP case. On each display failure
 * it reports an event, asks AdManager to refresh the type and shows the ad again. reloadCount,
 * bumped by every isNeedReloadAd call, turns reloads off after three calls and switches on the
 * failure toast.
 */
package com.mivivel.business.main;

import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdSplashPollActivity;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.ToastUtil;

public class ActiveChangePollAdActivity extends AdSplashPollActivity {

    /**
     * Counts isNeedReloadAd calls for this instance; it starts at 0, is never reset, and is read
     * by both the reload check and the failure toast.
     */
    private int reloadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAd();
    }

    @Override
    protected String getAdID() {
        // Type -1 gives an empty id, types 1 to 3 give the matching splash unit string, and any
        // other value leaves the id null.
        int adType = AdManager.getInstance().getAdType(isVipShow());
        String adID = null;
        if (adType == -1) {
            adID = "";
        } else {
            switch (adType) {
                case 1:
                    adID = StringUtils.getString(R.string.ttad_splash);
                    break;
                case 2:
                    adID = StringUtils.getString(R.string.bd_splash);
                    break;
                case 3:
                    adID = StringUtils.getString(R.string.gdt_splash);
                    break;
                default:
                    break;
            }
        }
        return adID;
    }

    @Override
    protected boolean isShowSkip() {
        return true;
    }

    @Override
    protected boolean isNeedReloadAd() {
        // The count rises before the test, so calls 1 to 3 return true and the fourth and later
        // calls return false.
        reloadCount++;
        if(reloadCount > 3) {
            Log.e("TEST", "超过重试次数 不展示");
            return false;
        } else{
            Log.e("TEST", "展示");
            return true;
        }
    }

    @Override
    protected void onShowAdClose() {
        finish();
    }

    @Override
    protected void onShowAdFail() {
        AnalysisReportUtil.postAdEvent("3001006", "闪屏展示失败", "");
        // The toast appears only once reloadCount is 4 or more; the type refresh and the showAd
        // retry run either way.
        if (reloadCount > 3) {
            ToastUtil.show(R.string.toast_ad_load_error_later_try);
        }
        AdManager.getInstance().refreshAdType(isVipShow());
        showAd();
    }

    @Override
    protected void onStart() {
        // Set before calling super, so the inherited flag already holds false while the base
        // onStart runs.
        isBackground = false;
        super.onStart();
    }

    @Override
    protected String getPositionId() {
        return "3001";
    }

    @Override
    protected String getDescription() {
        return "闪屏";
    }

    @Override
    protected boolean isVipShow() {
        // Fixed to true, so getAdType and refreshAdType both receive the VIP variant here.
        return true;
    }
}
