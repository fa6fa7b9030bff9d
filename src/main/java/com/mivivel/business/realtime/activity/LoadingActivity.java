/*
 * launch packs the package name, engine user id and delay into extras. onCreate looks up the
 * clone's stored icon and name, shows them, and posts launchApp on the icon view after the delay.
 * launchApp asks VirtualCore to start the clone and finishes whatever the result. When no stored
 * data exists for the package, the screen shows a toast and finishes at once without launching.
 */
package com.mivivel.business.realtime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lib.c.core.VirtualCore;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.realtime.model.PackageAppData;
import com.mivivel.business.realtime.util.PackageAppDataStorage;
import com.mivivel.utils.ToastUtil;

/**
 * Shows the clone's icon and name for a moment, then launches the clone in the engine and
 * closes.
 */
public class LoadingActivity extends BaseActivity {

    private static final String EXTRA_PACKAGE_NAME = "package_name";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_LOADING_SECONDS = "loading_seconds";

    private ImageView iconView;
    /**
     * Kept as one Runnable instance so onDestroy can remove the same object that was posted.
     */
    private final Runnable launchTask = this::launchApp;

    /**
     * @param loadingSeconds how long the loading screen shows before the clone is launched
     */
    public static void launch(Context context, String packageName, int userId, int loadingSeconds) {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_LOADING_SECONDS, loadingSeconds);
        // A context that is not an Activity has no task to join, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        iconView = findViewById(R.id.iv_loading_icon);

        PackageAppData data = PackageAppDataStorage.get().acquire(getIntent().getStringExtra(EXTRA_PACKAGE_NAME));
        if (data == null) {
            ToastUtil.show(R.string.realtime_launch_fail);
            finish();
            return;
        }
        iconView.setImageDrawable(data.icon);
        ((TextView) findViewById(R.id.tv_loading_text)).setText(getString(R.string.realtime_loading, data.name));
        // Converts seconds to milliseconds: 3 gives 3000 ms. A missing extra gives 0, which posts
        // the launch for the next pass of the message loop.
        iconView.postDelayed(launchTask, getIntent().getIntExtra(EXTRA_LOADING_SECONDS, 0) * 1000L);
    }

    private void launchApp() {
        // Read again from the intent at launch time rather than carried over from onCreate.
        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        // Defaults to 0 when the extra is missing.
        int userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        if (!VirtualCore.get().launchApp(userId, packageName)) {
            ToastUtil.show(R.string.realtime_launch_fail);
        }
        finish();
    }

    /**
     * Leaving the screen before the launch cancels it.
     */
    @Override
    protected void onDestroy() {
        // iconView is assigned before onCreate's early return, so it is set here on that path too.
        iconView.removeCallbacks(launchTask);
        super.onDestroy();
    }
}
