/*
 * Hosts the app's four tab pages in a ViewPager and keeps the bottom tab labels, the page shown
 * and a red-dot badge on the dub tab in step. On creation it wires the tabs and may ask once for
 * the overlay permission or restore the floating window. On first run it also seeds default
 * float-window effects, then checks for an update and may open the daily free-VIP dialog. That
 * dialog launches DailyFreeAdActivity with request code 1001, and each 1001 result shows the
 * dialog again. Once DailyFreeVipDialog.step is 3 the code becomes 1002, whose result refreshes
 * VIP state and shows a success dialog. A network observer, active from onResume to onStop,
 * refreshes voice-package data at most once per second.
 */
package com.mivivel.business.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.base.networkstate.NetStateChangeObserver;
import com.mivivel.base.networkstate.NetStateChangeReceiver;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewPresenter;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.dialog.ApplyFloatWindowPermissionDialog;
import com.mivivel.dialog.DailyFreeVipDialog;
import com.mivivel.dialog.TakeVipSuccessDialog;
import com.mivivel.dialog.UpdateDialog;
import com.mivivel.net.NetWork;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    /**
     * tab首页
     */
    public static final int PAGE_HOME = 0;
    /**
     * tab语音包
     */
    public static final int PAGE_VOICE_PACKAGE = 1;
    /**
     * tab配音
     */
    public static final int PAGE_DUB = 2;
    /**
     * tab我的
     */
    public static final int PAGE_MINE = 3;
    public TextView tvHome;
    public TextView tvVoicePackage;
    public TextView tvDub;
    public TextView tvMine;
    private ViewPager vpMain;
    private ImageView ivPoint;

    private MainViewPagerAdapter adapter;
    //开启悬浮窗提示
    public ApplyFloatWindowPermissionDialog.onApplyFloatWindowListener onOpenPermissionListener
            = new ApplyFloatWindowPermissionDialog.onApplyFloatWindowListener() {
        @Override
        public void onToAuthorize() {
            // The request uses rxPermissions and mErrorHandler, both of which onCreate builds
            // before this dialog can be shown.
            PermissionUtil.requestFloatWindow(new PermissionUtil.RequestPermission() {
                @Override
                public void onRequestPermissionSuccess() {
                    // Saving the status lets later onCreate calls re-add the float window on their
                    // own.
                    PreferencesUtil.setFloatWindowStatus(true);
                    FloatService.getInstance().addFloatWindow(MainActivity.this);
                }

                @Override
                public void onRequestPermissionFailure(List<String> permissions) {
                    // If the overlay was granted, the failure concerns other permissions, and the
                    // toast appears only when that list is non-empty; otherwise the
                    // overlay-specific toast is shown.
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
                        // 悬浮窗权限已授予，不再计入被拒绝的权限
                        for (int i = 0; i < permissions.size(); i++) {
                            // Removing an item shifts later items left, so i steps back to
                            // re-examine slot i. For example, with [SYSTEM_ALERT_WINDOW, A], index
                            // 0 is removed, i goes to -1 and then 0, and A is checked next.
                            if (permissions.get(i).equals("android.permission.SYSTEM_ALERT_WINDOW")) {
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

        @Override
        public void onCancel() {
            // Cancel also starts the permission request, so both dialog buttons lead to the same
            // flow.
            onToAuthorize();
        }
    };
    /**
     * Assigned only when the step-3 ad is launched with code 1002, and shown in the 1002 result
     * branch.
     */
    private TakeVipSuccessDialog successDialog;
    private RxErrorHandler mErrorHandler;//错误处理
    private RxPermissions rxPermissions;//RxPermissions
    private FloatViewPresenter presenter;
    private ArrayList<VoiceEffectItem> defaultSelectedItems;

    private ArrayList<VoiceEffectItem> backgroundSelectedItems;

    /**
     * Throttle flag for network refreshes: it is cleared when a refresh runs and set again 1000 ms
     * later.
     */
    private boolean shouldRefresh = true;

    /**
     * Set through setSkipFragmentListener; forSkip does nothing while it is null.
     */
    private skipFragmentListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The adapter must exist before bindViews, which attaches it to the ViewPager.
        adapter = new MainViewPagerAdapter(getSupportFragmentManager());
        bindViews();
        // Home starts selected, matching page 0 set in bindViews.
        tvHome.setSelected(true);
        updateStatusBarWithTransparent();


        // Built before the permission dialog can appear, because the dialog's listener passes
        // mErrorHandler into the permission request.
        mErrorHandler = RxErrorHandler.builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {
                        }
                    }
                })
                .build();
        rxPermissions = new RxPermissions(this);
        // 检测悬浮窗权限
        if (!PreferencesUtil.getApplyAuthorization() && !PermissionUtil
                .isGrantedFloatWindow(rxPermissions)) {
            // The flag is stored before the dialog is shown, so later launches skip it whatever
            // the user chooses.
            PreferencesUtil.setApplyAuthorization(true);
            ApplyFloatWindowPermissionDialog applyFloatWindowPermissionDialog = new
                    ApplyFloatWindowPermissionDialog(MainActivity.this,
                    onOpenPermissionListener);
            applyFloatWindowPermissionDialog.show();
        }
        // Restores the floating window only when the permission is granted and the saved status is
        // on, using the application's base context rather than this activity.
        if (PermissionUtil.isGrantedFloatWindow(rxPermissions) && PreferencesUtil
                .getFloatWindowStatus()) {
            FloatService.getInstance().addFloatWindow(MainApplication.getInstance()
                    .getBaseContext());
        }
        // Only the tutorial flag is recorded here; no dialog is shown.
        if (!PreferencesUtil.getGetTutorialDialogShow()) {
            PreferencesUtil.setGetTutorialDialogShow(true);
        }

        // On first run the flag is stored, and two default voice effects plus two background
        // sounds are registered with FloatViewPresenter.
        if (!PreferencesUtil.getFirstJoinFloatViewSetting()) {
            presenter = new FloatViewPresenter(this);
            PreferencesUtil.setFirstJoinFloatViewSetting(true);
            // Double-brace initialisation creates an anonymous ArrayList subclass whose instance
            // initializer adds the items.
            defaultSelectedItems = new ArrayList<VoiceEffectItem>() {{
                add(new VoiceEffectItem(R.string.voice_effect_title_remaining_man,
                        R.drawable.voice_effects_icon_4,
                        StringUtils.getString(R.string.default_voice), false, true, 35, 25));
                add(new VoiceEffectItem(R.string.voice_effect_title_loli,
                        R.drawable.voice_effects_icon_8,
                        StringUtils.getString(R.string.default_voice), false, false, 40, 90));
            }};
            backgroundSelectedItems = new ArrayList<VoiceEffectItem>() {{
                add(new VoiceEffectItem(R.string.voice_background_title_rain,
                        R.drawable.voice_background_effects_icon_2, "下雨.mp3", false, true, 50,
                        50));
                add(new VoiceEffectItem(R.string.voice_background_title_thunder,
                        R.drawable.voice_background_effects_icon_3, "打雷.mp3", false, true, 50,
                        50));
            }};
            if (null != defaultSelectedItems) {
                for (VoiceEffectItem voiceEffectItem : defaultSelectedItems) {
                    // Voice effects are added with false as the second argument; background items
                    // go through a separate one-argument call.
                    FloatViewPresenter.addEffectFloatWindowSet(voiceEffectItem, false);
                }
            }
            if (null != backgroundSelectedItems) {
                for (VoiceEffectItem voiceEffectItem : backgroundSelectedItems) {
                    FloatViewPresenter.addBackgroundFloatWindowSet(voiceEffectItem);
                }
            }
        }
        // The red dot on the dub tab stays visible until operateRedPoint records it as seen.
        if (!PreferencesUtil.getRedPoint()) {
            ivPoint.setVisibility(View.VISIBLE);
        }
        // 检查更新
        checkUpdate();

        if(AdManager.getInstance().isNeedShowAD() && AdManager.getInstance().isShowDailyDialog()) {
            // The daily dialog date is updated as soon as the dialog is due, before the user
            // responds.
            AdManager.getInstance().updateDailyDialogDate();
            DailyFreeVipDialog dialog = new DailyFreeVipDialog(this, "2002005", "首页点击放弃领取按钮");
            // The click logs the current step as "count" and opens the rewarded ad with position
            // "3002"; its result returns through onActivityResult with code 1001.
            dialog.setListener(activity -> {
                if(activity == null) { return; }
                JSONObject params = new JSONObject();
                try {
                    params.put("count", String.valueOf(DailyFreeVipDialog.step));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisReportUtil.postEvent("2002002", "首页点击免费领会员按钮次数", params);

                Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                intent.putExtra("des", "首页免费领会员");
                intent.putExtra("pos", "3002");
                startActivityForResult(intent, 1001, new Bundle());
            });
            // Presented through recordPointShow with its own event id, unlike the plain show used
            // after an ad result.
            dialog.recordPointShow("2002001", "主页每日会员弹出");
        }
    }

    /**
     * Called by the network observer and the 1002 branch; it goes through the adapter so it
     * reaches the fragment instance the pager actually holds.
     */
    public void refreshVoicePackageFragmentData() {
        adapter.getVoicePackageFragment().refreshDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch runs after every ad with code 1001 whatever the result code, because
        // DailyFreeAdActivity always finishes with RESULT_CANCELED or moves on to MainActivity.
        if(requestCode == 1001) {
            DailyFreeVipDialog dialog = new DailyFreeVipDialog(this, "2002005", "首页点击放弃领取按钮");
            dialog.setListener(activity -> {
                if(activity == null) { return; }
                JSONObject params = new JSONObject();
                try {
                    params.put("count", String.valueOf(DailyFreeVipDialog.step));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisReportUtil.postEvent("2002002", "首页点击免费领会员按钮次数", params);

                Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                intent.putExtra("des", "首页免费领会员");
                intent.putExtra("pos", "3002");
                // At step 3 the success dialog is prepared, and code 1002 routes the next result
                // to the VIP refresh branch instead of reopening this dialog.
                if(DailyFreeVipDialog.step == 3) {
                    successDialog = new TakeVipSuccessDialog(this);
                    startActivityForResult(intent, 1002, new Bundle());
                } else {
                    startActivityForResult(intent, 1001, new Bundle());
                }
            });
            dialog.show();
        } else if(requestCode == 1002) {
            // If refreshVip returns false, voice-package data is refreshed after 500 ms; the
            // success dialog is shown in either case.
            boolean refreshResult = adapter.getMineFragment().refreshVip();
            if(!refreshResult) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshVoicePackageFragmentData();
                    }
                }, 500);
            }
            successDialog.show();
        }
    }

    private void bindViews() {
        tvHome = findViewById(R.id.tv_home);
        tvMine = findViewById(R.id.tv_mine);
        tvDub = findViewById(R.id.tv_dub);
        tvVoicePackage = findViewById(R.id.tv_voice_package);
        ivPoint = findViewById(R.id.iv_red_point);
        // All four tabs share onClick. The pager starts on page 0 and also reports page changes to
        // this activity.
        tvHome.setOnClickListener(this::onClick);
        tvVoicePackage.setOnClickListener(this::onClick);
        tvDub.setOnClickListener(this::onClick);
        tvMine.setOnClickListener(this::onClick);
        vpMain = findViewById(R.id.vp_main);
        vpMain.setAdapter(adapter);
        vpMain.setCurrentItem(0);
        vpMain.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if(null == v){
            return;
        }
        // Every label is deselected first, so only the tapped tab is left selected.
        setSelectFalse();
        switch (v.getId()) {
            case R.id.tv_home:
                tvHome.setSelected(true);
                vpMain.setCurrentItem(PAGE_HOME);
                break;
            case R.id.tv_voice_package:
                tvVoicePackage.setSelected(true);
                AnalysisReportUtil.postEvent("2008001", "首页点击语音包模块");
                vpMain.setCurrentItem(PAGE_VOICE_PACKAGE);
                break;
            case R.id.tv_dub:
                // Opening the dub tab clears the red dot for good.
                operateRedPoint();
                tvDub.setSelected(true);
                vpMain.setCurrentItem(PAGE_DUB);
                break;
            case R.id.tv_mine:
                tvMine.setSelected(true);
                AnalysisReportUtil.postEvent("2010001", "首页点击我的模块");
                vpMain.setCurrentItem(PAGE_MINE);
                break;
            default:
                break;
        }
    }

    private void checkUpdate() {

        // 请求升级信息
        JSONObject object = new JSONObject();
        try {
            // The request body is {"type":4}.
            object.put("type",4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetWork.request("https://app.example/config/update", object.toString(), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {

                String tips = baseItem.getMessage();
                // Empty data means no update, so only the server message is toasted. Otherwise
                // version, download and title are read and the update dialog is shown. Any missing
                // key throws JSONException, which is only printed, and then no dialog appears.
                if (baseItem.getData().isEmpty()) {
                    ToastUtil.show(tips);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(baseItem.getData());

                        jsonObject.getString("version");
                        String downloadUrl = jsonObject.getString("download");
                        String title = jsonObject.getString("title");

                        UpdateDialog updateDialog = new UpdateDialog(MainActivity.this, title, tips, downloadUrl);
                        updateDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Any request failure shows a generic error toast.
                ToastUtil.show(R.string.toast_error);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is registered here and removed in onStop, so network changes are handled
        // only between those calls.
        NetStateChangeReceiver.registerObserver(netStateChangeObserver);
        // After a language change, the launch activity is started again with
        // FLAG_ACTIVITY_CLEAR_TOP after 300 ms.
        if (ConfigInfo.isLanguageChanged()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }, 300);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        NetStateChangeReceiver.unregisterObserver(netStateChangeObserver);
    }

    private NetStateChangeObserver netStateChangeObserver = new NetStateChangeObserver() {
        @Override
        public void onNetDisconnected() {
        }

        @Override
        public void onNetConnected(NetworkUtils.NetworkType networkType) {
            // No-network and unknown types are ignored; any other type triggers the throttled
            // refresh.
            if (networkType == NetworkUtils.NetworkType.NETWORK_NO || networkType ==
                    NetworkUtils
                            .NetworkType.NETWORK_UNKNOWN) {
            } else {
                // For example, two connect events 400 ms apart cause one refresh, while an event
                // after the 1000 ms reset refreshes again.
                if (shouldRefresh) {
                    refreshVoicePackageFragmentData();
                    shouldRefresh = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shouldRefresh = true;
                        }
                    }, 1000);
                }
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setSkipFragmentListener(skipFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Lets outside code switch pages: forSkip hands it the pager and the tab label to select.
     */
    public interface skipFragmentListener {
        void gotoFragment(ViewPager vpMain, TextView textView);
    }

    /**
     * Positions follow the PAGE_ constants. Labels are deselected first and the listener gets the
     * matching label; position 2 also clears the red dot, and other positions do nothing.
     */
    public void forSkip(int position) {
        if (listener != null) {
            setSelectFalse();
            switch (position) {
                case 0:
                    listener.gotoFragment(vpMain, tvHome);
                    break;
                case 1:
                    listener.gotoFragment(vpMain, tvVoicePackage);
                    break;
                case 2:
                    operateRedPoint();
                    listener.gotoFragment(vpMain, tvDub);
                    break;
                case 3:
                    listener.gotoFragment(vpMain, tvMine);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     *  退出应用
     */
    public void quitApp() {
        // Only this activity is finished.
        finish();
    }

    private void setSelectFalse() {
        tvHome.setSelected(false);
        tvVoicePackage.setSelected(false);
        tvDub.setSelected(false);
        tvMine.setSelected(false);
    }

    /**
     * Stores the seen flag and hides the dot the first time; later calls change nothing.
     */
    private void operateRedPoint() {
        if (!PreferencesUtil.getRedPoint()) {
            PreferencesUtil.setRedPoint(true);
            ivPoint.setVisibility(View.GONE);
        }
    }
}
