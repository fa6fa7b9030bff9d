/*
 * Runs in one of two modes, chosen from the intent. With an EXTRA_INSTALL_APPS list it skips the
 * picker and installs those apps straight away. Otherwise it lists the phone's non-system apps,
 * excluding this one, and a tap installs that single app. Both paths go through install, which
 * shows the progress view, installs on a background task through VirtualCore, shows a toast with
 * the outcome and finishes.
 */
package com.mivivel.business.realtime.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lib.c.core.VirtualCore;
import com.app.remote.aaf;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.realtime.model.AppInfo;
import com.mivivel.business.realtime.model.AppInfoLite;
import com.mivivel.business.realtime.util.AdmUtils;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The apps on the phone that can be cloned into the engine: picking one installs it and closes
 * the screen. Opened with a list of apps (EXTRA_INSTALL_APPS), it installs those at once instead.
 */
public class ListAppActivity extends BaseActivity {

    /**
     * Key for a serializable ArrayList of AppInfoLite; the cast in onCreate requires exactly that
     * type.
     */
    public static final String EXTRA_INSTALL_APPS = "install_apps";

    private View progressView;

    public static void gotoListApp(Activity activity) {
        activity.startActivity(new Intent(activity, ListAppActivity.class));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_app);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.realtime_list_app_title);
        // Looked up before the extra is read, because install shows it in either mode.
        progressView = findViewById(R.id.pb_list_app);

        ArrayList<AppInfoLite> apps = (ArrayList<AppInfoLite>) getIntent().getSerializableExtra(EXTRA_INSTALL_APPS);
        if (apps != null) {
            install(apps);
            // The return leaves the list without an adapter; only the progress view shows until
            // install finishes.
            return;
        }

        RecyclerViewAdapter<AppInfo> adapter = new RecyclerViewAdapter<AppInfo>(this) {
            @Override
            public int getLayoutId() {
                return R.layout.item_list_app;
            }

            @Override
            public void bindView(RecyclerViewHolder holder, int position) {
                AppInfo app = getItem(position);
                ((ImageView) holder.getView(R.id.iv_list_app_icon)).setImageDrawable(app.icon);
                holder.setText(R.id.tv_list_app_name, app.name);
                holder.setText(R.id.tv_list_app_version, app.version);
                holder.setOnClickListener(R.id.ll_list_app, v -> {
                    Tracker.onClick(v);
                    // Builds a one-app list from the row's fields, so a tap uses the same install
                    // path as the extra.
                    install(Collections.singletonList(new AppInfoLite(app.packageName, app.path, app.fastOpen, app.disableMultiVersion)));
                });
            }
        };
        RecyclerView recyclerView = findViewById(R.id.rv_list_app);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setDataList(getPhoneApps());
    }

    /**
     * The apps the user installed on the phone, this one excepted.
     */
    private List<AppInfo> getPhoneApps() {
        PackageManager pm = getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        // Flags 0 ask for package info with no extra parts; an entry whose applicationInfo is null
        // is skipped below.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo applicationInfo = info.applicationInfo;
            // Skips any package with FLAG_SYSTEM set, which includes updated system apps, since
            // they keep that flag.
            if (applicationInfo == null || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || info.packageName.equals(getPackageName())) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.packageName = info.packageName;
            // sourceDir is the installed APK's path, handed to the engine as the install source.
            app.path = applicationInfo.sourceDir;
            app.name = applicationInfo.loadLabel(pm);
            app.icon = applicationInfo.loadIcon(pm);
            app.version = info.versionName;
            // Every listed app is marked fastOpen.
            app.fastOpen = true;
            apps.add(app);
        }
        return apps;
    }

    /**
     * Installs the apps in the background, one after another until one fails, then reports the
     * last result and closes.
     */
    private void install(List<AppInfoLite> apps) {
        progressView.setVisibility(View.VISIBLE);
        AdmUtils.defer().when(() -> {
            // Stays null when the list is empty, and the done step reports null as a failure.
            aaf result = null;
            for (AppInfoLite app : apps) {
                result = VirtualCore.get().installPackage(app.packageName, app.path);
                // Stops at the first failure, so later apps are not tried. For example, with [A,
                // B, C] and B failing, C is skipped and B's result is reported.
                if (!result.isSuccess) {
                    break;
                }
            }
            return result;
        }).done(result -> {
            if (result != null && result.isSuccess) {
                ToastUtil.show(R.string.realtime_install_success);
            } else {
                ToastUtil.show(R.string.realtime_install_fail);
            }
            finish();
        }).fail(e -> {
            ToastUtil.show(R.string.realtime_install_fail);
            finish();
        });
    }
}
