/*
 * Shows the floating-window settings screen as a four-row list: an on/off switch for the floating
 * window, a playback-delay row, a sound-effect row and a background-voice row. onCreate builds the
 * rows through initListData. If the overlay permission is already granted, it then re-applies the
 * saved switch state through updateFloatWindowStatus, which stores the state and adds or dismisses
 * the window via FloatService. onItemClick routes row taps by list position. Switch taps arrive in
 * onSwitchButtonClick, which requests the overlay permission when it is missing. The adapter lives
 * in a public static field and is also handed to the delay dialog.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.imuxuan.floatingview.FloatingView;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.business.mine.MineAdapter;
import com.mivivel.business.mine.MineListItem;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.dialog.DailyFreeVipDialog;
import com.mivivel.dialog.SetDelayDurationDialog;
import com.mivivel.net.NetWork;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.SystemUtil;
import com.mivivel.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.net.UnknownHostException;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

/**
 * 小悬浮窗 --> 悬浮窗设置Activity
 */
public class FloatViewSettingActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, MineAdapter.OnMineListListener {

    private ListView lvFloatSetting;

    /**
     * Bound to this activity; used to check the overlay permission in onCreate and initListData
     * and to request it in onSwitchButtonClick.
     */
    private RxPermissions rxPermissions;
    /**
     * Passed into PermissionUtil.requestFloatWindow together with rxPermissions.
     */
    private RxErrorHandler mErrorHandler;

    /**
     * The row order set in initListData fixes the positions the click handlers switch on: 0
     * switch, 1 delay, 2 effects, 3 background.
     */
    public static MineAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_float_setting);

        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.float_view_setting_title);

        // The right button opens the usage tutorial, see onRightClick.
        setRightButton(StringUtils.getString(R.string.item_mine_title_05));

        lvFloatSetting = findViewById(R.id.lv_float_setting);

        // Must exist before initListData adds rows and before getItem(0) is read below.
        adapter = new MineAdapter(R.layout.item_mine);
        // Created before initListData, which queries the permission through it.
        rxPermissions = new RxPermissions(this);
        mErrorHandler = RxErrorHandler.builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        boolean networkUnknowHost = t instanceof UnknownHostException;
                    }
                }).build();

        initListData();

        adapter.setListListener(this);

        // 已有悬浮窗权限时，按保存的状态设置开关
        if (PermissionUtil.isGrantedFloatWindow(rxPermissions)) {
            boolean isOn = PreferencesUtil.getFloatWindowStatus();
            // Permission is granted here, so this matches the value initListData already gave row
            // 0 (saved flag and granted).
            if (isOn) {
                adapter.getItem(0).setSwitchOn(true);
            } else {
                adapter.getItem(0).setSwitchOn(false);
            }
            // Shows or hides the window to match the restored switch, and writes the same flag
            // back to preferences.
            updateFloatWindowStatus(adapter.getItem(0));
        }
        // Attached only after all rows are added, so the list first draws with all four rows.
        lvFloatSetting.setAdapter(adapter);
        lvFloatSetting.setOnItemClickListener(this);
    }

    /**
     * Adds the four rows in a fixed order; onItemClick and onSwitchButtonClick rely on their
     * positions 0 to 3.
     */
    private void initListData() {
        // 悬浮窗 item
        boolean isSwitchOn = PreferencesUtil.getFloatWindowStatus() && PermissionUtil.isGrantedFloatWindow(rxPermissions);
        // The switch starts on only when the saved flag is set and the overlay permission is
        // granted; either one missing leaves it off.
        MineListItem item2_1 = new MineListItem(R.drawable.mine_float_window, R.string.item_mine_title_01, null, isSwitchOn, true, false);
        adapter.add(item2_1);

        // 延时 item
        int playDelayDuration = PreferencesUtil.getPlayDelayDuration();
        // A positive saved delay is formatted into the float_view_delay_duration string (3 fills
        // that string with 3) and shown as the row's subtitle. Zero or a negative value leaves the
        // subtitle null and passes false as the last argument.
        if (playDelayDuration > 0) {
            String cachePrompt = String.format(getString(R.string.float_view_delay_duration), playDelayDuration);
            MineListItem item2_2 = new MineListItem(R.drawable.mine_delay, R.string.item_mine_title_02, cachePrompt, false, false, true);
            adapter.add(item2_2);
        } else {
            MineListItem item2_2 = new MineListItem(R.drawable.mine_delay, R.string.item_mine_title_02, null, false, false, false);
            adapter.add(item2_2);
        }


        // 音效设置 item
        MineListItem item3_1 = new MineListItem(R.drawable.setting_float_effect, R.string.item_float_setting_title_03, null, false, false, false);
        // Sound-effect row, position 2, opens FloatViewEffectsActivity or the VIP dialog.
        adapter.add(item3_1);

        // 变声背景音设置
        MineListItem item3_2 = new MineListItem(R.drawable.setting_float_background_voice, R.string.item_float_setting_title_04, null, false, false, false);
        // Background-voice row, position 3, opens FloatViewBackgroundActivity.
        adapter.add(item3_2);

    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        // Opens the usage tutorial screen.
        Intent intent = new Intent(this, UsingTutorialActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onLeftClick(View view) {
        super.onLeftClick(view);
        // Closes this screen through the base class's dismiss.
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Forwards the click to the applog Tracker before handling it.
        Tracker.onItemClick(parent, view, position, id);
        Intent intent = null;
        // Position 0 has no case here; the switch row reacts through onSwitchButtonClick instead.
        switch (position) {
            case 1:
                AnalysisReportUtil.postEvent("2007003", "点击悬浮窗设置延时播放");
                setDelayTime();
                break;
            case 2:
                // When the config says other modes need VIP, the VIP dialog replaces opening the
                // effects screen, and no event is posted.
                if (ConfigInfo.getInstance().shouldVipCaseOtherMode()) {
                    showToVipDialog();
                } else {
                    AnalysisReportUtil.postEvent("2007005", "点击悬浮窗变声音效选择");
                    intent = new Intent(this, FloatViewEffectsActivity.class);
                    startActivity(intent);
                }
                break;
            case 3:
                AnalysisReportUtil.postEvent("2007006", "点击悬浮窗变声背景音效选择");
                intent = new Intent(this, FloatViewBackgroundActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void setDelayTime() {
        // The dialog receives this adapter along with an event id and label for reporting.
        SetDelayDurationDialog delayDurationDialog = new SetDelayDurationDialog(this, adapter, "2007004", "悬浮窗设置点击延迟播放数值");
        delayDurationDialog.show();
    }

    private void showToVipDialog() {
        // Built with an event id and label for reporting its button clicks.
        DailyFreeVipDialog dailyFreeVipDialog = new DailyFreeVipDialog(this, "2010010", "点击放弃按钮次数");
        dailyFreeVipDialog.setListener(activity -> {

        });
        dailyFreeVipDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests fresh user info each time this screen resumes.
        NetWork.requestUserInfo(() -> {

        });
    }

    /**
     * 更新悬浮窗显示状态
     */
    private void updateFloatWindowStatus(MineListItem item) {
        // Saves the item's switch state first, so the stored flag matches the row. On adds the
        // window using the application's base context rather than this activity; off dismisses it.
        PreferencesUtil.setFloatWindowStatus(item.isSwitchOn());
        if (item.isSwitchOn()) {
            FloatService.getInstance().addFloatWindow(MainApplication.getInstance().getBaseContext());
            AnalysisReportUtil.postEvent("2007002", "开启悬浮窗按钮");
        } else {
            FloatService.getInstance().dismissFloatWindow();
        }
    }

    @Override
    public void onSwitchButtonClick(MineListItem item, int positionInData, SimpleAdapter.ViewHolder holder) {
        // Only row 0 has a switch case; other positions do nothing.
        switch (positionInData) {
            case 0: {
                // When SystemUtil.isOppo() holds and the API level is below 23, no permission
                // request is made, and only the update below runs.
                if (SystemUtil.isOppo() && Build.VERSION.SDK_INT < 23) {
                    Log.d("FloatWindow", "oppo 且低于 23，有权限");
                } else if (!PermissionUtil.isGrantedFloatWindow(rxPermissions)) {
                    adapter.updateSwitch(holder, item, false);
                    updateFloatWindowStatus(item);
                    PermissionUtil.requestFloatWindow(new PermissionUtil.RequestPermission() {
                        @Override
                        public void onRequestPermissionSuccess() {
                            // On grant, saves the on state and turns the switch on.
                            PreferencesUtil.setFloatWindowStatus(true);
                            adapter.updateSwitch(holder, item, true);

                            // Removes any FloatingView already shown before FloatService adds its
                            // window.
                            FloatingView.get().remove();
                            FloatService.getInstance().addFloatWindow(MainApplication.getInstance().getBaseContext());

                            AnalysisReportUtil.postEvent("2007002", "开启悬浮窗按钮");
                            AnalysisReportUtil.postEvent("2009001", "显示小悬浮窗次数");
                        }

                        @Override
                        public void onRequestPermissionFailure(List<String> permissions) {
                            // If the overlay permission itself is granted, the failure concerns
                            // other permissions, and a toast appears only when that list is
                            // non-empty. Otherwise the overlay-permission toast is shown.
                            if (PermissionUtil.isGrantedFloatPermission()) {
                                if (permissions.size() > 0) {
                                    ToastUtil.show(R.string.mine_recode_request_permission);
                                }
                            } else {
                                ToastUtil.show(R.string.mine_float_window_request_permission);
                            }
                        }

                        @Override
                        public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                            if (PermissionUtil.isGrantedFloatPermission()) {
                                // Drops SYSTEM_ALERT_WINDOW entries in place; i-- re-checks the
                                // slot the next element shifted into. With [A, SAW, SAW, B], both
                                // SAW entries go and B is still checked, leaving [A, B].
                                for (int i = 0; i < permissions.size(); i++) {
                                    if (permissions.get(i).equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                                        permissions.remove(i);
                                        i--;
                                    }
                                }
                                if (permissions.size() > 0) {
                                    ToastUtil.show(R.string.toast_permission_need_tips);
                                }
                            } else {
                                ToastUtil.show(R.string.mine_float_window_request_permission);
                            }
                        }
                    }, rxPermissions, mErrorHandler);
                }
                // Runs after both branches of case 0, syncing the saved flag and the window with
                // the item's current switch state.
                updateFloatWindowStatus(item);
                break;
            }
        }
    }
}
