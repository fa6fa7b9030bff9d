package com.mivivel.business.ad;

import android.content.Context;

import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.utils.DateUtil;
import com.mivivel.utils.PreferencesUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Which ad network shows the next ad, whether this user sees ads at all (a VIP doesn't), the
 * effects unlocked by a watched ad, and the once-a-day prompts.
 */
public class AdManager {

    /**
     * Ad networks, in the order the rotation tries them: Pangle, Baidu, GDT. -1 means none.
     */
    public static final int AD_NONE = -1;
    /**
     * The rotation runs over AD_FIRST..AD_LAST; refreshAdType wraps from the last back to the
     * first.
     */
    private static final int AD_FIRST = 1;
    private static final int AD_LAST = 3;

    private static final String AD = "ad";
    private static final String AD_TYPE = "adType";
    private static final String DAILY_DIALOG_DATE = "dailyDialogDate";
    private static final String LUNCH_DATE = "lunchDate";
    private static final String TT_VIDEO_COUNT = "ttVideoCount";
    private static final String UNLOCKED_EFFECTS = "unlockedEffects";
    private static final String SYNTHESIZE_AD_TIME = "synthesizeAdTime";

    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Ads and locks are on for everyone but a VIP.
     */
    public boolean isNeedShowAD() {
        return !AccountManager.isVip();
    }

    /**
     * @param vipShow the ad shows to a VIP too
     * @return the network to ask (1 Pangle, 2 Baidu, 3 GDT), or -1 when this user sees no ad
     */
    public int getAdType(boolean vipShow) {
        if (!vipShow && !isNeedShowAD()) {
            return AD_NONE;
        }
        // Nothing stored reads as AD_FIRST. Whatever setAdType stored comes back unchecked, so a
        // config value outside 1..3 reaches the callers as it is.
        return PreferencesUtil.getPreferences(AD, AD_TYPE, AD_FIRST);
    }

    public int getAdType() {
        return getAdType(false);
    }

    /**
     * The network the config names.
     */
    public void setAdType(int adType) {
        PreferencesUtil.setPreferences(AD, AD_TYPE, adType);
    }

    /**
     * Moves on to the next network, after one failed to give an ad.
     */
    public void refreshAdType(boolean vipShow) {
        int type = getAdType(vipShow);
        if (type == AD_NONE) {
            return;
        }
        // Example: 1 goes to 2, 2 to 3, and 3 (or any larger stored value) back to 1.
        setAdType(type >= AD_LAST ? AD_FIRST : type + 1);
    }

    public void refreshAdType() {
        refreshAdType(false);
    }

    /**
     * The full-screen video plays at launch once a day.
     */
    public boolean isShowFull() {
        // True on any day whose value differs from the one updateLunchTime last stored. Call that
        // after the video plays, or the video shows on every launch.
        return PreferencesUtil.getPreferences(AD, LUNCH_DATE, 0) != DateUtil.getFormatDate();
    }

    public void updateLunchTime() {
        PreferencesUtil.setPreferences(AD, LUNCH_DATE, DateUtil.getFormatDate());
    }

    public boolean isShowDailyDialog() {
        return PreferencesUtil.getPreferences(AD, DAILY_DIALOG_DATE, 0) != DateUtil.getFormatDate();
    }

    public void updateDailyDialogDate() {
        PreferencesUtil.setPreferences(AD, DAILY_DIALOG_DATE, DateUtil.getFormatDate());
    }

    /**
     * Counts the Pangle reward videos watched.
     */
    public void updateTTADVideoADCount() {
        // Read, then write back one more. The count starts at 0 when nothing is stored.
        PreferencesUtil.setPreferences(AD, TT_VIDEO_COUNT,
                PreferencesUtil.getPreferences(AD, TT_VIDEO_COUNT, 0) + 1);
    }

    /**
     * When the text-to-speech reward video was last watched to the end.
     */
    public void updateAdSynthesizeTimeStamp() {
        PreferencesUtil.setPreferences(AD, SYNTHESIZE_AD_TIME, DateUtil.getTimestamp());
    }

    /**
     * True once an ad was watched for this effect: it plays without another ad.
     */
    public boolean isShowEffectNeedVip(String title) {
        return getUnlockedEffects().contains(title);
    }

    public void updateShowEffectNeedVip(String title, boolean unlocked) {
        // A null title is ignored rather than stored.
        if (title == null) {
            return;
        }
        // The set from getStringSet must not be changed in place. Edits go to a copy, and the copy
        // is what gets written back.
        Set<String> effects = new HashSet<>(getUnlockedEffects());
        if (unlocked) {
            effects.add(title);
        } else {
            effects.remove(title);
        }
        BaseApplication.getInstance().getSharedPreferences(AD, Context.MODE_PRIVATE).edit()
                .putStringSet(UNLOCKED_EFFECTS, effects).apply();
    }

    private Set<String> getUnlockedEffects() {
        return BaseApplication.getInstance().getSharedPreferences(AD, Context.MODE_PRIVATE)
                .getStringSet(UNLOCKED_EFFECTS, new HashSet<>());
    }

    /**
     * Asks the backend for the free VIP time that three watched ads earn, then reloads the user so
     * the new VIP end time is known; the callback runs once that is done.
     */
    public void requestFreeVip(FreeVipCallBack callBack) {
        NetWork.requestWithToken(NetWork.AD_FREE, null, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                // Only error 0 reloads the user. Other errors and onFailed never call the
                // callback, so callers can't count on it running.
                if (item.getError() == 0) {
                    NetWork.requestUserInfo(callBack::freeSuccess);
                }
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    public interface FreeVipCallBack {
        void freeSuccess();
    }
}
