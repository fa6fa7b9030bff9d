/*
 * Lists the apps the user installed and lets the user add one to the set stored by
 * ApplicationListPresent. onCreate fills appList from the package manager before the adapter is
 * attached, then reads the audio path passed in the launch intent. The toolbar back button and the
 * system back key both call dismiss() and then open a ShareAppVoiceDialog for that audio file. A
 * tap runs a chain of checks and either shows a refusal toast or stores the item.
 */
package com.mivivel.business.applicationinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdManager;
import com.mivivel.dialog.ShareAppVoiceDialog;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ApplicationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ArrayList<ApplicationListItem> appList = new ArrayList<>();
    private ListView listView ;
    /**
     * The path comes from the intent's "audioFile" extra and is passed to the share dialog when
     * leaving.
     */
    private String audioFile;
    private ShareAppVoiceDialog shareAppVoiceDialog;
    private ApplicationListPresent present =  new ApplicationListPresent();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_list);
        setLeftButton(R.drawable.payment_back);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.colorBlack);
        setTopTitle(R.string.application_list_page_title);
        updateStatusBarWithLightMode();
        initApplicationList();
        listView = findViewById(R.id.lv_application_list);
        ApplicationListAdapter adapter = new ApplicationListAdapter(appList, R.layout.item_application);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Bundle bundle = getIntent().getExtras();
        audioFile = bundle.getString("audioFile");
    }
    @Override
    protected void onLeftClick(View view) {
        super.onLeftClick(view);
        dismiss();
        shareAppVoiceDialog = new ShareAppVoiceDialog(ShareAppVoiceDialog.activity,audioFile);
        shareAppVoiceDialog.show();
    }

    @Override
    public void onBackPressed() {
        // This replaces the default back handling, so back behaves the same as the left button.
        dismiss();
        shareAppVoiceDialog = new ShareAppVoiceDialog(ShareAppVoiceDialog.activity,audioFile);
        shareAppVoiceDialog.show();
    }

    private void initApplicationList() {

        PackageManager pm = getPackageManager();

        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo curPackage = packs.get(i);
            // Packages that carry FLAG_SYSTEM are skipped, which leaves only apps the user
            // installed.
            if ((curPackage.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                ApplicationListItem item = new ApplicationListItem(
                        curPackage.packageName,
                        curPackage.applicationInfo.loadLabel(getPackageManager()).toString(),
                        curPackage.applicationInfo.loadIcon(getPackageManager())
                        );
                appList.add(item);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        ApplicationListItem item = (ApplicationListItem)parent.getAdapter().getItem(position);
        // Apps named exactly "QQ" or "微信" only get a notice and are never stored. The match is on
        // the displayed label, not on the package name.
        if (item.getName().equals("QQ") || item.getName().equals("微信")) {
            ToastUtil.show( R.string.toast_app_normal_add);
        }else {

            if (present.isAddedList(item.getPackageName())) {
                ToastUtil.show(R.string.toast_app_already_add);
            } else if (present.getApplicationList() != null && AdManager.getInstance().isNeedShowAD()) {
                // This branch runs when at least one app is already stored and AdManager reports
                // that ads are needed, so the addition is refused.
                ToastUtil.show( R.string.toast_add_limit_tips);
            } else {
                // The item is stored only after the duplicate check above, so this screen never
                // adds a package twice.
                present.addItemToApplicationSet(item);
                ToastUtil.show( R.string.toast_app_add_success);
            }
        }

    }
}
