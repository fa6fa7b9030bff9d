/*
 * Registers at runtime for screen-off broadcasts, which the system delivers only to receivers
 * registered this way. When the account sees ads, it opens the lock-screen feed activity. register
 * returns the receiver so the caller can unregister it with the same context.
 */
package com.mivivel.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mivivel.business.ad.AdManager;
import com.mivivel.business.home.baiduAd.LockScreenAdActivity;

/**
 * Shows the content feed over the lock screen when the screen goes off, to users who see ads.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {

    public static ScreenStatusReceiver register(Context context) {
        ScreenStatusReceiver receiver = new ScreenStatusReceiver();
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && AdManager.getInstance().isNeedShowAD()) {
            // NEW_TASK is needed because the context given to a receiver may not be an activity.
            context.startActivity(new Intent(context, LockScreenAdActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
