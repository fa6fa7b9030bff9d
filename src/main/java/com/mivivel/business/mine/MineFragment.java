/*
 * Builds and drives the personal-center screen. onCreate fills two list adapters with fixed rows,
 * shows account and VIP text, and wires the click handlers; onResume re-syncs the float-window
 * switch, the VIP display and the delay description. Rows are handled by list position, so the
 * order in getOneData and getTwoData must match the switch cases in the two item listeners. The
 * float-window switch state is saved through PreferencesUtil and applied through FloatService. The
 * free-VIP flow chains ad activities through request codes 1003 and 1004, and the logout screen
 * uses request code 650.
 */
package com.mivivel.business.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.imuxuan.floatingview.FloatingView;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.base.BaseFragment;
import com.mivivel.base.BaseItem;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.dub.benefit.CashOutHistoryActivity;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.minenews.MineNewsActivity;
import com.mivivel.business.mine.minevoice.MineVoiceActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.payAhead.FreeExperienceActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.dialog.DailyFreeVipDialog;
import com.mivivel.dialog.MineShareDialog;
import com.mivivel.dialog.SetDelayDurationDialog;
import com.mivivel.dialog.TakeVipSuccessDialog;
import com.mivivel.dialog.UpdateDialog;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.net.NetWork;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.AppParametersUtil;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.SystemUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.widget.button.RoundCornerButton;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.net.UnknownHostException;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private ListView lvMineOne;
    private ListView lvMineTwo;
    /**
     * Static, so every onCreate replaces it and code outside this instance sees the adapter of the
     * fragment created most recently.
     */
    public static MineAdapter adapterOne;
    public MineAdapter adapterTwo;

    private TextView tvUserName;

    private TextView tvUserId;
    private TextView tvBenefit;
    private TextView tvNews;
    private TextView tvRecord;

    private TextView tvVipExit;

    private RoundCornerButton rcbExitApp;
    private ImageView ivPurchaseExit;

    Button btnFreeVip;
    TextView tvVipTime;

    private RelativeLayout rlVipShow;
    private RxPermissions rxPermissions;

    private RelativeLayout rlFreeVipShow;
    private TakeVipSuccessDialog successDialog;

    /**
     * mHits holds the uptimes of the last COUNTS avatar clicks, oldest first; five clicks whose
     * first and last are within DURATION milliseconds fire the debug report.
     */
    private int COUNTS = 5;//点击次数
    private long[] mHits = new long[COUNTS];
    private long DURATION = 2000;//规定有效时间

    /**
     * Built once per onCreate and handed to PermissionUtil.requestFloatWindow when the
     * float-window switch is turned on without permission.
     */
    private RxErrorHandler mErrorHandler;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.fragment_mine);
        mErrorHandler = RxErrorHandler
                .builder()
                .with(getActivity())
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        boolean b = t instanceof UnknownHostException;

                    }
                })
                .build();
        // Must exist before getOneData and initFloatItem, since both pass it to
        // PermissionUtil.isGrantedFloatWindow.
        rxPermissions = new RxPermissions(this);

        // Both lists share one row layout; the adapters are filled before initFloatItem runs,
        // because it reads row 0 of adapterOne.
        adapterOne = new MineAdapter(R.layout.item_mine_update);
        adapterTwo = new MineAdapter(R.layout.item_mine_update);
        getOneData();
        getTwoData();
        // Only the first list gets the switch listener, since only its row 0 carries a switch that
        // mineListener handles.
        adapterOne.setListListener(mineListener);
        initFloatItem();
        btnFreeVip = findViewById(R.id.btn_mine_free_vip);
        btnFreeVip.setOnClickListener(this);
        tvVipTime = findViewById(R.id.tv_mine_free_vip);
        rcbExitApp = findViewById(R.id.rcb_exit_app);
        rcbExitApp.setOnClickListener(this);
        if (AccountManager.isVip()) {
            btnFreeVip.setText(R.string.mine_already_vip);
            // Uses the first 11 characters of the formatted VIP date, so getVipDateFormat must
            // return at least 11 characters or substring throws.
            tvVipTime.setText(String.format(StringUtils.getString(R.string.vip_expiration_recharged), AccountManager.getVipDateFormat().substring(0, 11)));
        }

        ivPurchaseExit = findViewById(R.id.iv_purchase_vip_exit);
        ivPurchaseExit.setOnClickListener(this);

        tvUserName = findViewById(R.id.tv_mine_user_name);
        rlVipShow = findViewById(R.id.rl_mine_vip_show);
        // The VIP block is shown only in free mode; audit mode also hides it, whatever the mode.
        if (ConfigInfo.getInstance().getAppMode() != ConfigInfo.AppMode.MODE_FREE) {
            rlVipShow.setVisibility(View.GONE);
        }

        // 审核模式下，默认不显示 v 会员
        if (ConfigInfo.getInstance().isAuditMode()) {
            rlVipShow.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the icon's space in the layout while hiding it.
            ivPurchaseExit.setVisibility(View.INVISIBLE);
        }
        tvUserName.setText(String.format(ResourceHelper.getString(R.string.mine_user_info_name), AccountManager.getUserName()));

        tvUserId = findViewById(R.id.tv_mine_user_id);
        tvUserId.setText(String.format(ResourceHelper.getString(R.string.mine_user_info_id), AccountManager.getCode()));

        lvMineOne = findViewById(R.id.lv_mine_one);
        lvMineTwo = findViewById(R.id.lv_mine_two);

        lvMineOne.setAdapter(adapterOne);
        lvMineTwo.setAdapter(adapterTwo);

        lvMineOne.setOnItemClickListener(onItemClickListenerOne);

        lvMineTwo.setOnItemClickListener(onItemClickListenerTwo);

        ImageView ibAvatar = (ImageView) findViewById(R.id.ib_mine_avatar);
        ibAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Shifts every stored time one slot left, dropping the oldest, so the newest can
                // go in the last slot.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于DURATION，即连续5次点击
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // Example with DURATION 2000: clicks at 1000, 1300, 1600, 1900 and 2500 leave
                // mHits[0] = 1000, which is at least 2500 - 2000 = 500, so the report fires; a
                // first click at 400 would not.
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    AnalysisReportUtil.postUserEvent("5001001", "联调测试上报", null);
                    ToastUtil.show("联调信息已添加，请联系联调人员", 1);
                    // Clearing to zeros means the next report needs five fresh clicks within the
                    // window, not just one more.
                    mHits = new long[COUNTS];//重新初始化数组
                }
            }
        });

        tvBenefit = findViewById(R.id.tv_mine_benefit);
        tvNews = findViewById(R.id.tv_mine_news);
        tvRecord = findViewById(R.id.tv_mine_benefit_record);

        // The three text entries use the same onClick as the buttons and are told apart by view
        // id.
        tvBenefit.setOnClickListener(this::onClick);
        tvNews.setOnClickListener(this::onClick);
        tvRecord.setOnClickListener(this::onClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen returns, so state changed while another screen was on top
        // (the saved switch, permission, VIP status, delay setting) is read again.
        initFloatItem();
        refreshVip();
        updateDelayInfo();
    }

    /**
     * Returns false without touching views when the fragment is not added; otherwise it updates
     * the login text at once, starts a user-info request, and returns true.
     */
    public boolean refreshVip() {
        // Not yet opened (the main pager makes a tab's view only near it): nothing to refresh.
        if (!isAdded()) {
            return false;
        }
        // Without SMS login the name shows a fixed label and the id is hidden; with it both lines
        // are rebuilt from AccountManager.
        if (!AccountManager.isSmsLogin()) {
            tvUserName.setText("未登录");
            tvUserId.setVisibility(View.INVISIBLE);
        } else {
            tvUserId.setVisibility(View.VISIBLE);
            tvUserName.setText(String.format(ResourceHelper.getString(R.string.mine_user_info_name), AccountManager.getUserName()));
            tvUserId = findViewById(R.id.tv_mine_user_id);
            tvUserId.setText(String.format(ResourceHelper.getString(R.string.mine_user_info_id), AccountManager.getCode()));
        }
        boolean added = isAdded();
        if (added) {
            // The UI update runs 500 ms after the user-info callback, inside a Handler created
            // here. The fragment may have detached by then, so getActivity() is checked before
            // the cast.
            NetWork.requestUserInfo(() -> new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // True when the button already shows the text the current VIP state calls for;
                    // for example a button showing the free-VIP text for a user who has just
                    // become VIP gives false.
                    boolean vipNoChange = btnFreeVip.getText().equals(AccountManager.isVip() ? ResourceHelper.getString(R.string.mine_already_vip) : ResourceHelper.getString(R.string.mine_free_exit));
                    if (AccountManager.isVip()) {
                        btnFreeVip.setText(R.string.mine_already_vip);
                        tvVipTime.setText(String.format(StringUtils.getString(R.string.vip_expiration_recharged), AccountManager.getVipDateFormat().substring(0, 11)));
                    } else {
                        btnFreeVip.setText(R.string.mine_free_exit);
                        tvVipTime.setText(StringUtils.getString(R.string.vip_free_take));
                    }
                    // Only a VIP change makes MainActivity reload its voice-package data, so
                    // repeated refreshes with no change do not reload it.
                    if (!vipNoChange && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).refreshVoicePackageFragmentData();
                    }
                }
            }, 500));
        }
        return added;
    }

    /**
     * Does nothing without float-window permission; with permission, row 0's switch follows the
     * saved setting, and updateFloatWindowStatus then shows or hides the window to match and posts
     * the matching event.
     */
    private void initFloatItem() {
        if (PermissionUtil.isGrantedFloatWindow(rxPermissions)) {
            //有悬浮窗权限时，按保存的开关状态设置
            if (PreferencesUtil.getFloatWindowStatus()) {
                this.adapterOne.getItem(0).setSwitchOn(true);
            } else {
                this.adapterOne.getItem(0).setSwitchOn(false);
            }
            updateFloatWindowStatus(this.adapterOne.getItem(0));
        }
    }

    private void getOneData() {
        // The switch starts on only when the saved setting is on and the permission is granted, so
        // a saved on without permission shows as off.
        boolean floatWindowStatus = PreferencesUtil.getFloatWindowStatus() && PermissionUtil.isGrantedFloatWindow(rxPermissions);

        // Positions 0, 1 and 2 are the float window, delay and voice rows that
        // onItemClickListenerOne and the row-0 switch logic depend on.
        this.adapterOne.add(new MineListItem(R.drawable.mine_float_window_new, R.string.item_mine_title_01, null, floatWindowStatus, true, false));
        this.adapterOne.add(new MineListItem(R.drawable.mine_delay_new, R.string.item_mine_title_02, null, false, false, false));
        this.adapterOne.add(new MineListItem(R.drawable.mine_voice_new, R.string.item_mine_title_04, null, false, false, false));
    }

    private void getTwoData() {
        this.adapterTwo.add(new MineListItem(R.drawable.mine_share, R.string.item_mine_title_03, null, false, false, false));
        this.adapterTwo.add(new MineListItem(R.drawable.mine_tutorial, R.string.item_mine_title_05, null, false, false, false));
        this.adapterTwo.add(new MineListItem(R.drawable.mine_qq_group, R.string.item_mine_title_06, null, false, false, false));
        this.adapterTwo.add(new MineListItem(R.drawable.mine_feedback, R.string.item_mine_title_07, null, false, false, false));
        this.adapterTwo.add(new MineListItem(R.drawable.mine_complaint, R.string.item_mine_title_08, null, false, false, false));
        this.adapterTwo.add(new MineListItem(R.drawable.mine_privacy, R.string.item_mine_title_09, null, false, false, false));
        this.adapterTwo.add(new MineListItem(R.drawable.mine_user_agreement, R.string.item_mine_title_10, null, false, false, false));
        // The version row is the only row in this list built with a description, filled from the
        // app's version name.
        String versionDescription = String.format(getString(R.string.mine_version), AppParametersUtil.getVersionName());
        this.adapterTwo.add(new MineListItem(R.drawable.mine_version, R.string.item_mine_title_11, versionDescription, false, false, true));
        this.adapterTwo.add(new MineListItem(R.drawable.mine_logout, R.string.logout_title, null, false, false, false));
        // This row is added only for one channel value in audit mode, which makes position 9
        // reachable in onItemClickListenerTwo.
        if (AppParametersUtil.getChannel().equals("huawei") && ConfigInfo.getInstance().isAuditMode()) {
            this.adapterTwo.add(new MineListItem(R.drawable.mine_free_experience, R.string.free_experience, null, false, false, false));
        }
    }

    /**
     * Shows the saved play delay as row 1's description; for example a saved duration of 3 is put
     * into the float_view_delay_duration format string as 3.
     */
    private void updateDelayInfo() {
        this.adapterOne.getItem(1).setShowDescription(true);
        int duration = PreferencesUtil.getPlayDelayDuration();
        String delayDescription = String.format(getString(R.string.float_view_delay_duration), duration);
        this.adapterOne.getItem(1).setDescription(delayDescription);
    }

    private void setDelayTime() {
        // The dialog gets adapterOne together with an event code and label for its analytics
        // report.
        SetDelayDurationDialog setDelayDurationDialog = new SetDelayDurationDialog(getActivity(), adapterOne, "2010014", "我的模块点击延时播放数值设置");
        setDelayDurationDialog.show();
    }

    /**
     * The target activity reads the page from the "url" and "title" extras set here.
     */
    private void intoWebActivity(Activity activity, Class clazz, String url, String title) {
        Intent intent = new Intent(activity, clazz);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private AdapterView.OnItemClickListener onItemClickListenerOne = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Tracker.onItemClick(parent, view, position, id);
            Activity activity = getActivity();
            // Position 0 does nothing on a row tap, because its switch is handled through
            // mineListener.
            switch (position) {
                case 0:
                    break;
                case 1:
                    AnalysisReportUtil.postEvent("2010013", "我的点击延时播放按钮");
                    setDelayTime();
                    break;
                case 2:
                    Intent intentMineVoiceActivity = new Intent(activity, MineVoiceActivity.class);
                    startActivity(intentMineVoiceActivity);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListenerTwo = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Tracker.onItemClick(parent, view, position, id);
            Activity activity = getActivity();
            // Cases follow the order rows are added in getTwoData; case 9 exists only when the
            // extra audit-mode row was added.
            switch (position) {
                case 0:
                    // The share dialog needs a live activity, so a tap while the fragment is
                    // detached is ignored.
                    if (activity != null) {
                        MineShareDialog shareDialog = new MineShareDialog(activity);
                        shareDialog.show();
                    }
                    break;
                case 1:
                    Intent intentUsingTutorialActivity = new Intent(activity, UsingTutorialActivity.class);
                    startActivity(intentUsingTutorialActivity);
                    break;
                case 2:
                    Intent intentConsultActivity = new Intent(activity, ConsultActivity.class);
                    startActivity(intentConsultActivity);
                    break;
                case 3:
                    intoWebActivity(activity, FeedbackActivity.class, getString(R.string.feedback_url), getString(R.string.item_mine_title_07));
                    break;
                case 4:
                    intoWebActivity(activity, MineComplaintActivity.class, getString(R.string.complaint_url), getString(R.string.item_mine_title_08));
                    break;
                case 5:
                    intoWebActivity(activity, MineProtocalActivity.class, getString(R.string.privacy_protocol_url), getString(R.string.privacy_protocol));
                    break;
                case 6:
                    intoWebActivity(activity, MineProtocalActivity.class, getString(R.string.user_protocol_url), getString(R.string.user_protocol));
                    break;
                case 7:
                    checkUpdate();
                    break;
                case 8:
                    // Request code 650 is read in onActivityResult, where a non-null result ends
                    // the app.
                    startActivityForResult(new Intent(getActivity(), LogoutActivity.class), 650);
                    break;
                case 9:
                    startActivity(new Intent(getActivity(), FreeExperienceActivity.class));
                    break;
            }
        }
    };

    /**
     * Posts a request with type 4; a null data field means the app is current, otherwise the data
     * is parsed as JSON for the update dialog.
     */
    private void checkUpdate() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetWork.request("https://api.app.example/config/update", object.toString(), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                String message = item.getMessage();
                if (item.getData() == null) {
                    ToastUtil.show(R.string.toast_version_is_new);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(item.getData());
                        // A missing "version", "storeUrl" or "title" key throws JSONException,
                        // which is caught, so no dialog appears.
                        jsonObject.getString("version");
                        String storeUrl = jsonObject.getString("storeUrl");
                        String title = jsonObject.getString("title");
                        Activity activity = getActivity();
                        // The callback may arrive after the fragment has detached, so the dialog
                        // is built only while an activity is attached.
                        if (activity != null) {
                            UpdateDialog updateDialog = new UpdateDialog(activity, title, message, storeUrl);
                            updateDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Any request failure gives one generic error toast, with no retry.
                ToastUtil.show(R.string.toast_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_mine_free_vip:
                // When AdManager says no ad is needed, tapping the button does nothing.
                if (AdManager.getInstance().isNeedShowAD()) {//如果需要来跳转广告
                    AnalysisReportUtil.postEvent("2010005", "个人中心免费会员按钮");
                    DailyFreeVipDialog dailyFreeVipDialog = new DailyFreeVipDialog(getActivity(), "2010010", "点击放弃按钮次数");
                    dailyFreeVipDialog.setListener(new DailyFreeVipDialog.OnDailyFreeVipListener() {
                        @Override
                        public void onClickReceive(Activity activity) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // Reports the dialog's current static step value as a string under
                                // "count".
                                jsonObject.put("count", String.valueOf(DailyFreeVipDialog.step));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AnalysisReportUtil.postEvent("2010007", "我的模块点击免费领取按钮", jsonObject);
                            Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                            intent.putExtra("des", "个人中心免费领会员");
                            intent.putExtra("pos", "3007");
                            // Starting for a result needs the fragment added; otherwise the user
                            // is asked to open the window again.
                            if (isAdded()) {
                                // Request code 1003 brings control back to onActivityResult, which
                                // continues the free-VIP steps.
                                startActivityForResult(intent, 1003, new Bundle());
                            } else {
                                ToastUtil.show(R.string.toast_open_win_again);
                            }
                        }
                    });

                    dailyFreeVipDialog.recordPointShow("2010006", "我的模块点击每日会员弹出");
                }
                break;
            case R.id.iv_purchase_vip_exit:
                startActivity(new Intent(getContext(), PurchaseVipActivity.class));
                AnalysisReportUtil.postEvent("2010002", "个人中心会员充值入口");
                break;
            case R.id.tv_mine_benefit:
                startActivity(new Intent(getContext(), DubBenefitActivity.class));
                break;
            case R.id.tv_mine_benefit_record:
                startActivity(new Intent(getContext(), CashOutHistoryActivity.class));
                break;
            case R.id.tv_mine_news:
                startActivity(new Intent(getContext(), MineNewsActivity.class));
                break;
            case R.id.rcb_exit_app:
                // Exiting hides the float window and clears the SMS-login flag before finishing
                // the host activity.
                FloatService.getInstance().dismissFloatWindow();
                AccountManager.saveSmsLogin(false);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After each ad screen with code 1003, the dialog is shown again; its listener decides
        // whether the next ad is the last one.
        if (requestCode == 1003) {
            DailyFreeVipDialog dailyFreeVipDialog = new DailyFreeVipDialog(getActivity(), "2010010", "点击放弃按钮次数");
            dailyFreeVipDialog.setListener(new DailyFreeVipDialog.OnDailyFreeVipListener() {
                @Override
                public void onClickReceive(Activity activity) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("count", String.valueOf(DailyFreeVipDialog.step));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalysisReportUtil.postEvent("2010007", "我的模块点击免费领取按钮", jsonObject);
                    Intent intent = new Intent(activity, DailyFreeAdActivity.class);
                    intent.putExtra("des", "个人中心免费领会员");
                    intent.putExtra("pos", "3007");
                    // At step 3 the next ad uses code 1004 and the success dialog is prepared
                    // ahead of time; at other steps code 1003 repeats the loop.
                    if (DailyFreeVipDialog.step == 3) {
                        if (isAdded()) {
                            successDialog = new TakeVipSuccessDialog(getActivity());
                            startActivityForResult(intent, 1004, new Bundle());
                        } else {
                            ToastUtil.show(R.string.toast_open_win_again);
                        }
                    } else {
                        if (isAdded()) {
                            startActivityForResult(intent, 1003, new Bundle());
                        } else {
                            ToastUtil.show(R.string.toast_open_win_again);
                        }
                    }
                }
            });
            dailyFreeVipDialog.show();
        } else if (requestCode == 1004) {
            // Refreshes the VIP display first, so the screen updates along with the success
            // dialog.
            refreshVip();
            // successDialog is assigned on the step-3 path; a recreated fragment lacks it, so it
            // is built here then.
            if (successDialog == null) {
                successDialog = new TakeVipSuccessDialog(getActivity());
            }
            successDialog.show();
        } else if (requestCode == 650) {
            // A result without data leaves the app running; one with data finishes the activity
            // and then ends the process.
            if (data != null) {
                getActivity().finish();
                System.exit(0);
            }
        }
    }

    private MineAdapter.OnMineListListener mineListener = new MineAdapter.OnMineListListener() {
        @Override
        public void onSwitchButtonClick(MineListItem item, int subscript, SimpleAdapter.ViewHolder holder) {
            // Only the switch in row 0 is handled; other subscripts do nothing.
            if (subscript == 0) {
                // For that vendor check below API 23 the permission is taken as granted, so only a
                // log line is written and the item's current switch state is applied below.
                if (SystemUtil.isOppo() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Log.d("FloatWindow", "oppo 且低于 23，有权限");
                } else if (!PermissionUtil.isGrantedFloatWindow(rxPermissions)) {
                    //未授予权限
                    adapterOne.updateSwitch(holder, item, false);
                    // Before asking, the switch is turned off and that off state is saved and
                    // applied, so the screen does not show on while permission is missing.
                    updateFloatWindowStatus(item);
                    PermissionUtil.requestFloatWindow(new PermissionUtil.RequestPermission() {
                        @Override
                        public void onRequestPermissionSuccess() {
                            // On grant the saved setting and the switch turn on, any existing
                            // FloatingView is removed, and the float window is added with the
                            // application's base context.
                            PreferencesUtil.setFloatWindowStatus(true);
                            adapterOne.updateSwitch(holder, item, true);
                            FloatingView.get().remove();
                            FloatService.getInstance().addFloatWindow(MainApplication.getInstance().getBaseContext());
                        }

                        @Override
                        public void onRequestPermissionFailure(List<String> permissions) {
                            // If the float-window permission itself was granted, a toast appears
                            // only when other permissions were refused; otherwise the float-window
                            // permission toast is shown.
                            if (PermissionUtil.isGrantedFloatPermission()) {
                                //说明悬浮窗权限已经获得  则
                                if (permissions.size() > 0) {
                                    ToastUtil.show(com.mivivel.R.string.mine_recode_request_permission);
                                }
                            } else {
                                ToastUtil.show(com.mivivel.R.string.mine_float_window_request_permission);
                            }
                        }

                        @Override
                        public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                            if (PermissionUtil.isGrantedFloatPermission()) {
                                //说明悬浮窗权限已经获得  则
                                for (int i = 0; i < permissions.size(); i++) {
                                    // Removing at i and then stepping i back keeps the next entry
                                    // from being skipped when two matching entries sit side by
                                    // side.
                                    if (permissions.get(i).equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                                        permissions.remove(i);
                                        i--;
                                    }
                                }
                                // A toast appears only if permissions other than the float-window
                                // one were refused for good.
                                if (permissions.size() > 0) {
                                    ToastUtil.show(R.string.toast_permission_need_tips);
                                }
                            } else {
                                ToastUtil.show(R.string.mine_float_window_request_permission);
                            }
                        }
                    }, new RxPermissions(MineFragment.this), mErrorHandler);
                }
                //按当前开关状态更新悬浮窗
                updateFloatWindowStatus(item);
            }
        }
    };

    /**
     * Saves the item's switch state, then shows or hides the float window through FloatService and
     * posts the matching on or off event; notifyDataSetChanged makes the row redraw its switch.
     */
    private void updateFloatWindowStatus(MineListItem item) {
        PreferencesUtil.setFloatWindowStatus(item.isSwitchOn());
        if (item.isSwitchOn()) {
            FloatService.getInstance().addFloatWindow(getContext());
            AnalysisReportUtil.postEvent("2010011", "我的点击悬浮窗开启");
        } else {
            FloatService.getInstance().dismissFloatWindow();
            AnalysisReportUtil.postEvent("2010012", "我的点击悬浮窗关闭");
        }
        adapterOne.notifyDataSetChanged();
    }
}
