/*
 * Settings screen for the floating window, shown as a four-row MineAdapter list: row 0 is the
 * on/off switch, row 1 the play delay, and rows 2 and 3 open the effect and background sound
 * screens. onCreate fills the rows from PreferencesUtil. If the overlay permission is held, it
 * pushes the saved state through updateFloatWindowStatus, which stores it and shows or hides the
 * window through FloatService. Switch taps arrive in onSwitchButtonClick: without permission it
 * turns the switch off, requests overlay, audio and storage permissions, and turns the window on
 * in the grant callback.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.blankj.utilcode.util.StringUtils;
import com.imuxuan.floatingview.FloatingView;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.floatwindow.FloatService;
import com.mivivel.voice.business.mine.MineAdapter;
import com.mivivel.voice.business.mine.MineListItem;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.dialog.SetDelayDurationDialog;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.PermissionUtil;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.SystemUtil;
import com.mivivel.voice.utils.ToastUtil;

public class FloatViewSettingActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, MineAdapter.OnMineListListener {

    private ListView lvFloatSetting;
    /**
     * Static and replaced in each onCreate; SetDelayDurationDialog also receives it.
     */
    public static MineAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_setting);
        updateStatusBarWithLightMode();

        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.float_view_setting_title);
        setRightButton(StringUtils.getString(R.string.item_mine_title_05));

        lvFloatSetting = (ListView) findViewById(R.id.lv_float_setting);
        adapter = new MineAdapter(R.layout.item_mine);

        initListData();

        adapter.setListListener(this);

        if (PermissionUtil.isHasFloatWindowPermission(this, false)) {
            if (PreferencesUtil.getFloatWindowStatus()) {
                // getItem(0) is the switch row, because initListData adds it first.
                adapter.getItem(0).setSwitchOn(true);
            } else {
                adapter.getItem(0).setSwitchOn(false);
            }
            // Opening the screen with permission writes the saved state back and shows or hides
            // the window to match it.
            updateFloatWindowStatus(adapter.getItem(0));
        }
        lvFloatSetting.setAdapter(adapter);

        lvFloatSetting.setOnItemClickListener(this);
    }

    private void initListData() {

        boolean isFloatWindowOn;
        // The switch starts on only when both the saved status and this PermissionUtil check pass.
        if (PreferencesUtil.getFloatWindowStatus() && PermissionUtil.ifHasPermission(this, 10)) {
            isFloatWindowOn = true;

        } else {
            isFloatWindowOn = false;
        }
        adapter.add(new MineListItem(R.drawable.mine_float_window, R.string.item_mine_title_01,
                null, isFloatWindowOn, true, false));

        int duration = PreferencesUtil.getPlayDelayDuration();
        // For example, duration 3 is formatted into the row description; zero or less leaves the
        // row with no description.
        if (duration > 0) {
            String description = String.format(getString(R.string.float_view_delay_duration), duration);
            adapter.add(new MineListItem(R.drawable.mine_delay, R.string.item_mine_title_02,
                    description, false, false, true));
        } else {
            adapter.add(new MineListItem(R.drawable.mine_delay, R.string.item_mine_title_02, null, false,
                    false, false));
        }

        adapter.add(new MineListItem(R.drawable.setting_float_effect, R.string.item_float_setting_title_03, null,
                false, false, false));
        adapter.add(new MineListItem(R.drawable.setting_float_background_voice,
                R.string.item_float_setting_title_04, null, false, false, false));
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent(this, UsingTutorialActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the row order from initListData; row 0 does nothing here, because its
        // switch goes through onSwitchButtonClick.
        switch (position) {
            case 1:
                // 延时播放
                AnalysisReportUtil.postEvent("2007003", "点击悬浮窗设置延时播放");
                setDelayTime();
                break;
            case 2:
                // 变声音效
                AnalysisReportUtil.postEvent("2007005", "点击悬浮窗变声音效选择");
                Intent effectIntent = new Intent(this, FloatViewEffectsActivity.class);
                startActivity(effectIntent);
                break;
            case 3:
                // 背景音效
                AnalysisReportUtil.postEvent("2007006", "点击悬浮窗变声背景音效选择");
                Intent backgroundIntent = new Intent(this, FloatViewBackgroundActivity.class);
                startActivity(backgroundIntent);
                break;
            default:
                break;
        }
    }

    private void setDelayTime() {
        // The dialog receives the shared adapter, so it works on the same rows this screen shows.
        SetDelayDurationDialog setDelayDurationDialog = new SetDelayDurationDialog(this, adapter,
                "2007004", "悬浮窗设置点击延迟播放数值");
        setDelayDurationDialog.show();
    }

    private void updateFloatWindowStatus(MineListItem item) {

        // Saved before the window changes, on both the on and the off path; only the on path posts
        // an event.
        PreferencesUtil.setFloatWindowStatus(item.isSwitchOn());

        if (item.isSwitchOn()) {
            AnalysisReportUtil.postEvent("2007002", "开启悬浮窗按钮");
            FloatService.getInstance().addFloatWindow(MainApplication.getInstance().getBaseContext());

        } else {
            FloatService.getInstance().dismissFloatWindow();
        }
    }

    @Override
    public void onSwitchButtonClick(final MineListItem mineListItem, final int position,
                                    final SimpleAdapter.ViewHolder holder) {
        // Only the switch row reacts here.
        if (position == 0) {
            // OPPO devices below API 23 skip the permission check and go straight to the status
            // update at the end.
            if (SystemUtil.isOppo() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.d("FloatWindow", "oppo 且低于 23，有权限");
            } else {
                // The switch is turned off and saved before the request, so the preference stays
                // false unless the grant callback sets it.
                if (!PermissionUtil.isHasFloatWindowPermission(this, false)) {
                    adapter.updateSwitch(holder, mineListItem, false);
                    updateFloatWindowStatus(mineListItem);
                    PermissionUtil.requestFloatWindowAndMultiPermission(this, new PermissionUtil.PermissionGrant() {
                                @Override
                                public void onPermissionGranted(int requestCode) {
                                    // Code 0 turns the window on, -1 and 2 only show a toast, and
                                    // any other code does nothing.
                                    switch (requestCode) {
                                        case 0:
                                            PreferencesUtil.setFloatWindowStatus(true);
                                            adapter.updateSwitch(holder, mineListItem, true);
                                            // Removes any FloatingView on screen before
                                            // FloatService adds its window.
                                            FloatingView.get().remove();
                                            FloatService.getInstance().addFloatWindow(MainApplication.getInstance()
                                                    .getBaseContext());
                                            AnalysisReportUtil.postEvent("2007002", "开启悬浮窗按钮");
                                            AnalysisReportUtil.postEvent("2009001", "显示小悬浮窗次数");
                                            break;
                                        case -1:
                                            ToastUtil.show(R.string.mine_recode_request_permission);
                                            break;
                                        case 2:
                                            ToastUtil.show(R.string.mine_float_window_request_permission);
                                            break;
                                    }
                                }
                            },
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Shown as soon as the request starts, without waiting for the callback.
                    ToastUtil.show(R.string.mine_request_permission);
                }
            }
            // Saves the item's current switch state and shows or hides the window to match; after
            // the missing-permission branch this repeats the off update.
            updateFloatWindowStatus(mineListItem);
        }
    }
}
