/*
 * Hosts the three-tab main screen, where a radio group drives a view pager through
 * MainViewPagerAdapter. onCreate sets up the views, prompts for floating-window permission once
 * and restarts the float window if it is allowed and enabled. On the first entry it seeds
 * float-window presets, then checks for updates and may offer the daily free-membership dialog.
 * Taking that offer starts DailyFreeAdActivity with request code 1001. Every return with that code
 * reopens the dialog, so the user can repeat the ad cycle until finishing or giving up.
 */
package com.mivivel.voice.business.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.effects.VoiceEffectItem;
import com.mivivel.voice.business.floatwindow.FloatService;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewPresenter;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.dialog.ApplyFloatWindowPermissionDialog;
import com.mivivel.voice.dialog.DailyFreeVipDialog;
import com.mivivel.voice.dialog.UpdateDialog;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.PermissionUtil;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.ToastUtil;
import com.sand.tz.lib.Main;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    /**
     * These indexes match the pager positions that onCheckedChanged selects with literals 0, 1 and
     * 2.
     */
    public static final int PAGE_HOME = 0;
    public static final int PAGE_VOICE_PACKAGE = 1;
    public static final int PAGE_MINE = 2;

    private MainViewPagerAdapter adapter;

    private RadioGroup radioGroup;
    private RadioButton rbHome;
    private RadioButton rbVoicePackage;
    private RadioButton rbMine;
    private ViewPager vpMain;

    private ArrayList<VoiceEffectItem> defaultSelectedItems;
    private ArrayList<VoiceEffectItem> backgroundSelectedItems;
    private FloatViewPresenter presenter;

    //申请开启悬浮窗权限回调接口
    public ApplyFloatWindowPermissionDialog.onApplyFloatWindowListener onOpenPermissionListener = new ApplyFloatWindowPermissionDialog.onApplyFloatWindowListener() {
        @Override
        public void onToAuthorize() {
            PermissionUtil.requestFloatWindowAndMultiPermission(MainActivity.this, new PermissionUtil.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    // Code -1 and code 2 each show a different permission toast. Code 0 saves the
                    // float-window status as on and adds the window. Any other code does nothing.
                    switch (requestCode) {
                        case -1:
                            ToastUtil.show(R.string.mine_recode_request_permission);
                            break;
                        case 0:
                            PreferencesUtil.setFloatWindowStatus(true);
                            //开启悬浮窗服务
                            FloatService.getInstance().addFloatWindow(MainActivity.this);
                            break;
                        case 2:
                            ToastUtil.show(R.string.mine_float_window_request_permission);
                            break;
                    }
                }
            }, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Main.startProtection(this);//开启防护
        updateStatusBarWithTransparent();
        // The adapter must exist before bindViews, which attaches it to the pager.
        adapter = new MainViewPagerAdapter(getSupportFragmentManager());
        bindViews();
        // The change listener is registered in bindViews, so checking the home tab here runs
        // onCheckedChanged and selects page 0.
        rbHome.setChecked(true);
        if (!PreferencesUtil.getApplyAuthorization()) {
            if (!PermissionUtil.isHasFloatWindowPermission(MainActivity.this, false)) {
                // The flag is saved before the dialog appears, so the prompt is offered at most
                // once, whatever the user then chooses.
                PreferencesUtil.setApplyAuthorization(true);
                ApplyFloatWindowPermissionDialog dialog = new ApplyFloatWindowPermissionDialog(MainActivity.this, onOpenPermissionListener);
                dialog.show();
            }
        }
        // This check runs even when the prompt above was shown. The float window is restored only
        // if permission is already held and the user had switched it on, using the application's
        // base context.
        if (PermissionUtil.isHasFloatWindowPermission(MainActivity.this, false)) {
            if (PreferencesUtil.getFloatWindowStatus()) {
                //开启悬浮窗服务
                FloatService.getInstance().addFloatWindow(MainApplication.getInstance().getBaseContext());
            }
        }
        if (!PreferencesUtil.getGetTutorialDialogShow()) {
            PreferencesUtil.setGetTutorialDialogShow(true);
        }
        // On the first entry only, two voice effects and two background sounds are written into
        // the float-window sets through FloatViewPresenter's static methods.
        if (!PreferencesUtil.getFirstJoinFloatViewSetting()) {
            presenter = new FloatViewPresenter(this);
            PreferencesUtil.setFirstJoinFloatViewSetting(true);
            defaultSelectedItems = new ArrayList<VoiceEffectItem>() {
                {
                    add(new VoiceEffectItem("男青年", R.drawable.voice_effects_icon_2, 45, 30, true));
                    add(new VoiceEffectItem("萝莉", R.drawable.voice_effects_icon_8, 40, 90, true));
                }
            };
            backgroundSelectedItems = new ArrayList<VoiceEffectItem>() {
                {
                    add(new VoiceEffectItem("雨天", R.drawable.voice_background_effects_icon_2, "下雨.mp3", true));
                    add(new VoiceEffectItem("打雷", R.drawable.voice_background_effects_icon_3, "打雷.mp3", true));
                }
            };
            if (defaultSelectedItems != null) {
                for (VoiceEffectItem bean : defaultSelectedItems) {
                    FloatViewPresenter.addEffectFloatWindowSet(bean);
                }
            }
            if (backgroundSelectedItems != null) {
                for (VoiceEffectItem bean : backgroundSelectedItems) {
                    FloatViewPresenter.addBackgroundFloatWindowSet(bean);
                }
            }
        }
        checkUpdate();

        // The daily dialog date is updated as soon as the dialog is chosen, before the user acts
        // on it.
        if (AdManager.getInstance().isNeedShowAD() && AdManager.getInstance().isShowDailyDialog()) {
            AdManager.getInstance().updateDailyDialogDate();
            // The dialog receives the event id and text for its give-up action. On this path
            // recordPointShow is called with the display event and show() is not called.
            DailyFreeVipDialog dialog = new DailyFreeVipDialog(MainActivity.this,
                    "2002005",
                    "主页每日弹窗点击放弃领取按钮");
            dialog.setListener(new DailyFreeVipDialog.OnDailyFreeVipListener() {
                @Override
                public void onClickReceive(Activity activity) {
                    AnalysisReportUtil.postEvent("2002002",
                            "主页每日会员弹窗点击立即领取按钮");
                    Intent intentAd = new Intent(activity, DailyFreeAdActivity.class);
                    intentAd.putExtra("des", "首页免费领会员");
                    intentAd.putExtra("pos", "3002");
                    // Request code 1001 routes the ad activity's return to onActivityResult.
                    startActivityForResult(intentAd, 1001, new Bundle());
                }

                @Override
                public void onFinish() {
                    // When refreshVip returns false, the voice package list is refreshed 500 ms
                    // later. The Handler is created on the UI thread, so the runnable runs there
                    // too.
                    if (!adapter.getMineFragment().refreshVip()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshVoicePackageFragmentData();
                            }
                        }, 500);
                    }
                    AnalysisReportUtil.postEvent("2002004",
                            "首页每日会员点击完成领取按钮");
                }
            });
            dialog.recordPointShow("2002001",
                    "主页每日会员弹出");
        }

    }

    /**
     * Lets other code update the voice package tab through the adapter's fragment.
     */
    public void refreshVoicePackageFragmentData() {
        adapter.getVoicePackageFragment().refreshDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the RESULT_CANCELED that DailyFreeAdActivity sets on
        // close also reopens the dialog. Here its receive action posts "2002003" instead of
        // "2002002" and relaunches the ad with the same request code.
        if (requestCode == 1001) {
            DailyFreeVipDialog dialog = new DailyFreeVipDialog(MainActivity.this,
                    "2002005",
                    "主页每日弹窗点击放弃领取按钮");
            dialog.setListener(new DailyFreeVipDialog.OnDailyFreeVipListener() {
                @Override
                public void onClickReceive(Activity activity) {
                    AnalysisReportUtil.postEvent("2002003",
                            "主页每日会员弹窗点击继续观看按钮");
                    Intent intentAd = new Intent(activity, DailyFreeAdActivity.class);
                    intentAd.putExtra("des", "首页免费领会员");
                    intentAd.putExtra("pos", "3002");
                    startActivityForResult(intentAd, 1001, new Bundle());
                }

                @Override
                public void onFinish() {
                    AnalysisReportUtil.postEvent("2002004",
                            "首页每日会员点击完成领取按钮");
                    // This does the same refresh as the onCreate listener, but the event is posted
                    // before the refresh rather than after.
                    if (!adapter.getMineFragment().refreshVip()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshVoicePackageFragmentData();
                            }
                        }, 500);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Views must be found before listeners and the adapter are attached. The pager also registers
     * this activity as its page listener, although those callbacks are empty.
     */
    private void bindViews() {
        radioGroup = findViewById(R.id.rg_tab_bar);
        rbHome = findViewById(R.id.rb_home);
        rbMine = findViewById(R.id.rb_mine);
        rbVoicePackage = findViewById(R.id.rb_voice_package);
        radioGroup.setOnCheckedChangeListener(this);
        vpMain = findViewById(R.id.vp_main);
        vpMain.setAdapter(adapter);
        vpMain.setCurrentItem(0);
        vpMain.addOnPageChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The home tab posts no event. The other two tabs log a click event and then select pages
        // 1 and 2.
        switch (checkedId) {
            case R.id.rb_home:
                vpMain.setCurrentItem(0);
                break;
            case R.id.rb_voice_package:
                AnalysisReportUtil.postEvent("2008001", "首页点击语音包模块");
                vpMain.setCurrentItem(1);
                break;
            case R.id.rb_mine:
                AnalysisReportUtil.postEvent("2010001", "首页点击我的模块");
                vpMain.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * The request sends the body {"type":4}. An empty data string shows the server message as a
     * toast. Otherwise the data is parsed as JSON and the title, message and download value open
     * an UpdateDialog.
     */
    private void checkUpdate() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetWork.request("https://update.service.example/config/update", jsonObject.toString(), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                String des = result.getMessage();
                if (result.getData().isEmpty()) {
                    ToastUtil.show(des);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getData());
                        // The version is read but not stored. A missing "version", "download" or
                        // "title" throws JSONException, which is printed, and no dialog appears.
                        jsonObject.getString("version");
                        String download = jsonObject.getString("download");
                        String title = jsonObject.getString("title");
                        UpdateDialog updateDialog = new UpdateDialog(MainActivity.this, title, des, download);
                        updateDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A failed request only shows a short toast; it is not retried.
                ToastUtil.show("失败");
            }
        });
    }
}
