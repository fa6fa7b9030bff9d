/*
 * Gates app startup behind the privacy agreement, then sets up analytics and loads account data
 * and remote config before handing off to the next screen. If the agreement preference is unset,
 * the agreement dialog is shown, and accepting it leads through a tutorial dialog. Otherwise
 * READ_PHONE_STATE is requested and init() runs whether it is granted or denied. startAdActivity()
 * chooses the destination from VIP status, network state and ad flags, then finishes the splash.
 */
package com.mivivel.business.splash;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.alibaba.fastjson.JSON;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.base.ScreenStatusReceiver;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdSplashActivity;
import com.mivivel.business.ad.StartupSplashAdActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.main.gettutorial.GetTutorialDialog;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.dialog.AgreementDialog;
import com.mivivel.net.NetWork;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.AppParametersUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class SplashActivity extends BaseActivity implements AgreementDialog.OnAgreementListener {

    private static boolean isAgreement = false;

    /**
     * Set only when this instance shows the agreement dialog, so it is true only on launches where
     * the agreement preference was unset; startAdActivity() forwards it as the FIRST extra.
     */
    private boolean hasShowAgreementDialog = false;

    /**
     * Static so the receiver is registered once per process; init() checks it for null and
     * registers with the application context, which outlives this activity.
     */
    public static ScreenStatusReceiver registerReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Activity全屏显示，不调整到系统状态栏
        Window window = getWindow();
        //设置Content控件不留的System Window
        window.getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
            // Lets the view consume insets normally, then rebuilds them with a top inset of 0 so
            // content draws under the transparent status bar while the left, right and bottom
            // insets are kept.
            WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
            return defaultInsets.replaceSystemWindowInsets(
                    defaultInsets.getSystemWindowInsetLeft(), 0,
                    defaultInsets.getSystemWindowInsetRight(),
                    defaultInsets.getSystemWindowInsetBottom());
        });
        ViewCompat.requestApplyInsets(window.getDecorView());
        //设置状态栏透明
        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        //判断隐私政策是否已经同意 未同意则展示协议弹窗
        if (!hasShowAgreementDialog && !PreferencesUtil.getAgreementSetting()) {
            hasShowAgreementDialog = true;
            AgreementDialog agreementDialog = new AgreementDialog(this);
            agreementDialog.show();
            agreementDialog.setListener(this);
        } else {
            //开始申请权限
            AndPermission.with(this).runtime()
                    .permission(Manifest.permission.READ_PHONE_STATE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            //获取权限成功 进入程序加载流程
                            init();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            //获取权限失败 进入程序加载流程
                            init();
                        }
                    })
                    .start();
        }


        //闪屏页 曝光
        AnalysisReportUtil.postEvent("2001001", "闪屏页");
    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        // Everything below runs in the user-info callback, so the first-login and daily-launch
        // reports and the config fetch all wait for that response.
        NetWork.requestUserInfo(() -> {
            if (AccountManager.isFistLogin()) {
                GameReportHelper.onEventRegister("phone", true);
                AnalysisReportUtil.postEvent("1001001",
                        "新用户激活");
                // Each flag is cleared right after its event is reported, so a later startup does
                // not report it again while the flag stays cleared.
                AccountManager.finishFistLogin();
            }
            //每日首个启动事件
            if (AccountManager.isFistLaunch()) {
                AnalysisReportUtil.postEvent("1001002",
                        "用户每日打开");
                AccountManager.finishFistLaunch();
            }

            NetWork.getConfig(new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem baseItem) {
                    // The response data is parsed as JSON into ConfigItem and stored in ConfigInfo
                    // before navigating, so the next screen starts with the new config in place.
                    ConfigItem configItem = JSON.parseObject(baseItem.getData(),
                            ConfigItem.class);
                    ConfigInfo.getInstance().setConfigItem(configItem);
                    startAdActivity();
                    finish();
                }

                @Override
                public void onFailed(Exception ex) {
                    // A failure whose message is the string "401" resets the stored account data;
                    // every failure still moves on to the next screen with whatever config is
                    // already held.
                    if (ex.getMessage().equals(String.valueOf(401))) {
                        AccountManager.resetAccountData(null);
                    }
                    startAdActivity();
                    finish();
                }
            });
        });
    }

    /**
     * 初始化
     */
    private void init() {
        //初始化AppLog
        InitConfig config = new InitConfig("202367", AppParametersUtil.getChannel());
        config.setUriConfig(0);
        AppLog.setEnableLog(true);
        config.setEnablePlay(true);
        AppLog.init(this, config);
        if (registerReceiver == null) {
            registerReceiver = ScreenStatusReceiver.register(getApplicationContext());
        }
        //判断网络情况
        int apiType = NetWork.getAPNType();
        // An APN type of 0 is handled as no network: the user is warned and sent on without
        // fetching user info or config.
        if (apiType == 0) {
            ToastUtil.show("您当前没有网络。为了不影响您的体验，请您打开网络。");
            startAdActivity();
        } else {
            initConfig();
        }
    }

    /**
     * 跳转启动广告页
     */
    final void startAdActivity() {
        Intent intent;
        // Worked cases: a VIP user, or any user with APN type 0, goes to MainActivity. A non-VIP
        // online user goes to AdSplashActivity when isShowFull() and isNeedShowAD() are both true,
        // and to StartupSplashAdActivity when either is false.
        if (AccountManager.isVip() || NetWork.getAPNType() == 0) {
            //VIP或无网络跳转到主页面
            intent = new Intent(SplashActivity.this, MainActivity.class);
        } else {
            //非VIP跳转广告页面
            if (AdManager.getInstance().isShowFull() && AdManager.getInstance().isNeedShowAD()) {
                intent = new Intent(SplashActivity.this, AdSplashActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, StartupSplashAdActivity.class);
            }

        }
        // The ad screens open the welcome screen after the ad on the app's first launch.
        intent.putExtra("FIRST", hasShowAgreementDialog);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        SplashActivity.this.finish();
    }


    @Override
    public void OnAgreenClick() {
        // Runs when the agreement is accepted; startup continues only from the tutorial dialog's
        // know callback.
        GetTutorialDialog getTutorialDialog = new GetTutorialDialog(this);
        getTutorialDialog.setOnKnowListener(new GetTutorialDialog.onKnowListener() {
            @Override
            public void onClickKnow() {
                int apiType = NetWork.getAPNType();
                // When offline, this path goes straight to startAdActivity() without init(), so
                // AppLog setup and receiver registration are skipped for this launch. When online,
                // it runs init() without the phone-state permission request made in onCreate.
                if (apiType == 0) {
                    ToastUtil.show("您当前没有网络。为了不影响您的体验，请您打开网络。");
                    startAdActivity();
                } else {
                    init();
                }
            }
        });
        getTutorialDialog.show();
    }
}
