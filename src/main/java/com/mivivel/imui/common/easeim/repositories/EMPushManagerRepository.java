package com.mivivel.imui.common.easeim.repositories;

import com.hyphenate.exceptions.HyphenateException;
import com.mivivel.imui.common.helper.IMHelper;

/**
 * The push settings of the IM SDK (EaseIM demo).
 */
public class EMPushManagerRepository extends BaseEMRepository {

    /**
     * Loads the push settings (no-push groups, quiet hours) from the IM server into the SDK.
     */
    public void fetchPushConfigsFromServer() {
        // Runs on its own thread. A HyphenateException is only printed, and the caller hears
        // nothing either way.
        new Thread(() -> {
            try {
                IMHelper.getInstance().getPushManager().getPushConfigsFromServer();
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
