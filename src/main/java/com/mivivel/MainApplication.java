package com.mivivel;

import android.os.Environment;

import com.mivivel.base.BaseApplication;
import com.mivivel.base.networkstate.NetStateChangeReceiver;
import com.mivivel.helper.IMInfoHelper;
import com.mivivel.imui.common.ChatManager;
import com.mivivel.imui.common.helper.IMHelper;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.AppParametersUtil;

public class MainApplication extends BaseApplication {

    /**
     * The app's folder on external storage.
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mVoice/";

    /**
     * Null until BaseApplication.onCreate has run.
     */
    public static MainApplication getInstance() {
        return (MainApplication) BaseApplication.getInstance();
    }

    @Override
    public void onCreate() {
        // Must come first: it sets the instance that getInstance returns and initializes Utils,
        // which the steps below may rely on.
        super.onCreate();
        AnalysisReportUtil.initOkGoConfig();
        AppParametersUtil.saveOAID();
        NetStateChangeReceiver.registerReceiver(this);
        // The IM SDK with ChatManager's listeners (where its native core loads), and the account
        // data the IM layer asks the app for.
        if (IMHelper.getInstance().init(this)) {
            ChatManager.getInstance().init(this);
        }
        // Runs whether or not the IM SDK came up.
        IMInfoHelper.getInstance().init();
    }
}
