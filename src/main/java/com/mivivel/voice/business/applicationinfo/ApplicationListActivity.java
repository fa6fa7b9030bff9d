/*
 * Lists installed non-system apps so the user can add one to the list kept by
 * ApplicationListPresent. onCreate fills appList from the package manager before handing it to an
 * ApplicationListAdapter. A click checks, in order, the two default names, whether the package was
 * already added and a limit tied to AdManager, and only then adds the app. Back and the left
 * button call dismiss and show a new ShareAppVoiceDialog built with the audioFile from the launch
 * intent.
 */
package com.mivivel.voice.business.applicationinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.dialog.ShareAppVoiceDialog;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ApplicationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ShareAppVoiceDialog shareAppVoiceDialog;
    private String audioFile;

    private ArrayList<ApplicationListItem> appList = new ArrayList<>();
    private ApplicationListPresent present = new ApplicationListPresent();


    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_list);
        setLeftButton(R.drawable.nav_back);
        setTopTitle("选择应用");
        updateStatusBarWithLightMode();

        initApplicationList();
        listView = (ListView) findViewById(R.id.lv_application_list);
        ApplicationListAdapter adapter = new ApplicationListAdapter(appList, R.layout.item_application);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        // The launch intent must carry an extras bundle; audioFile is used only when a new
        // ShareAppVoiceDialog is shown on leaving.
        audioFile = getIntent().getExtras().getString("audioFile");
    }

    /**
     * Behaves the same as system Back: dismiss, then show a new share dialog built from
     * ShareAppVoiceDialog.activity and audioFile.
     */
    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);

        this.dismiss();
        shareAppVoiceDialog = new ShareAppVoiceDialog(ShareAppVoiceDialog.activity, audioFile);
        shareAppVoiceDialog.show();
    }

    /**
     * super.onBackPressed is not called, so Back does not run the default finish here.
     */
    @Override
    public void onBackPressed() {
        this.dismiss();
        shareAppVoiceDialog = new ShareAppVoiceDialog(ShareAppVoiceDialog.activity, audioFile);
        shareAppVoiceDialog.show();
    }

    private void initApplicationList() {

        // Passing 0 asks for basic PackageInfo only. Apps with FLAG_SYSTEM cleared are kept, and
        // each one's label and icon are loaded right away.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);

            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) //非系统应用
            {
                ApplicationListItem applicationListItem = new ApplicationListItem(packageInfo.packageName,
                        packageInfo.applicationInfo.loadLabel(getPackageManager()).toString()
                        , packageInfo.applicationInfo.loadIcon(getPackageManager()));

                appList.add(applicationListItem);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the adapter at the clicked position rather than from appList.
        ApplicationListItem applicationListItem = (ApplicationListItem) parent.getAdapter().getItem(position);

        // Matched by display label, not package name, so the two defaults are refused before the
        // stored list is checked.
        if (applicationListItem.getName().equals("QQ") || applicationListItem.getName().equals("微信")) {
            ToastUtil.show("该项目已默认添加");
            return;
        }

        if (present.isAddedList(applicationListItem.getPackageName())) {
            ToastUtil.show("该项目已经添加了");
        } else {
            // If the presenter already returns a list and AdManager reports that ads are needed,
            // the add is refused. Otherwise the item is stored.
            if (present.getApplicationList() != null && AdManager.getInstance().isNeedShowAD()) {
                ToastUtil.show("非会员只能添加一个。");
            } else {
                present.addItemToApplicationSet(applicationListItem);
                ToastUtil.show("添加成功!");
            }

        }


    }
}
