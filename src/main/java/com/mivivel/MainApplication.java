package com.mivivel;

import android.os.Environment;

import com.mivivel.base.BaseApplication;
import com.mivivel.base.networkstate.NetStateChangeReceiver;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.AppParametersUtil;

public class MainApplication extends BaseApplication {

    /**
     * The app's folder on external storage.
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mVoice/";

    public static MainApplication getInstance() {
        return (MainApplication) BaseApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AnalysisReportUtil.initOkGoConfig();
        AppParametersUtil.saveOAID();
        NetStateChangeReceiver.registerReceiver(this);
    }
}
