package com.mivivel.business.realtime.model;

import android.app.Activity;
import android.content.Intent;

import com.mivivel.business.realtime.activity.ListAppActivity;

import java.util.ArrayList;

/**
 * Installs or updates apps in the engine.
 */
public class Installed {

    /**
     * Opens ListAppActivity on the given apps: it installs them and closes, so the caller's
     * screen comes back and reloads its list.
     */
    public static void startInstallerActivity(Activity activity, ArrayList<AppInfoLite> apps) {
        Intent intent = new Intent(activity, ListAppActivity.class);
        // The list goes in as a Serializable extra, read back under the same key.
        intent.putExtra(ListAppActivity.EXTRA_INSTALL_APPS, apps);
        activity.startActivity(intent);
    }
}
