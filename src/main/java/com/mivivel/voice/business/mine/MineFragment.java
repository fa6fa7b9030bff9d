/*
 * Builds the profile screen: user name and id, the free-VIP and purchase entries, an exit button,
 * and an eleven-row settings list that onItemClick handles by position. Row 0 is the
 * floating-window switch. Its state sits in the MineListItem and updateFloatWindowStatus copies it
 * to preferences and FloatService, while initFloatItem re-syncs it on create and on each resume.
 * refreshVip reloads user info and, 500 ms later, sets the VIP button label; it asks MainActivity
 * to reload voice packages only when the label changes. The free-VIP flow goes dialog, ad activity
 * (request 1002), then dialog again in onActivityResult, and can repeat as often as the user
 * chooses to keep watching.
 */
package com.mivivel.voice.business.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.imuxuan.floatingview.FloatingView;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.SimpleAdapter;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.floatwindow.FloatService;
import com.mivivel.voice.business.main.DailyFreeAdActivity;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.mine.minevoice.MineVoiceActivity;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.dialog.DailyFreeVipDialog;
import com.mivivel.voice.dialog.MineShareDialog;
import com.mivivel.voice.dialog.SetDelayDurationDialog;
import com.mivivel.voice.dialog.UpdateDialog;
import com.mivivel.voice.helper.ResourceHelper;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.AppParametersUtil;
import com.mivivel.voice.utils.PermissionUtil;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.SystemUtil;
import com.mivivel.voice.utils.ToastUtil;
import com.mivivel.voice.widget.button.RoundCornerButton;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, MineAdapter.OnMineListListener {
    private ListView lvMine;
    /**
     * Static, so all instances share one adapter, and each onCreate replaces it with a fresh one;
     * SetDelayDurationDialog also receives this same object.
     */
    public static MineAdapter adapter;
    private RelativeLayout rlVipShow, rlFreeVipShow;
    private ImageView ivPurchaseExit;
    Button btnFreeVip;
    private RoundCornerButton rcbExitApp;
    private TextView tvUserName, tvUserId;
    private TextView tvVipExit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine);

        // The adapter must exist and be filled before initFloatItem, which reads item 0, so these
        // three steps must keep this order.
        adapter = new MineAdapter(R.layout.item_mine);
        initListData();
        adapter.setListListener(this);
        initFloatItem();

        //免费领取会员按钮
        btnFreeVip = findViewById(R.id.btn_mine_free_vip);
        btnFreeVip.setOnClickListener(this);

        rcbExitApp = findViewById(R.id.rcb_exit_app);
        rcbExitApp.setOnClickListener(this);

        // The label set here is what refreshVip later compares against to detect a VIP status
        // change.
        if (AccountManager.isVip()){
            btnFreeVip.setText(R.string.mine_already_vip);
        }

        ivPurchaseExit = findViewById(R.id.iv_purchase_vip_exit);
        ivPurchaseExit.setOnClickListener(this);
        tvUserName = findViewById(R.id.tv_mine_user_name);
        rlVipShow = findViewById(R.id.rl_mine_vip_show);
        //审核模式，隐藏会员内容
        if (ConfigInfo.getInstance().isAuditMode()) {
            rlVipShow.setVisibility(View.GONE);
            ivPurchaseExit.setVisibility(View.GONE);
        }
        // The resource string is a format pattern whose placeholder takes the user name; the id
        // line below works the same way.
        tvUserName.setText(String.format(ResourceHelper.getString(R.string.mine_user_info_name), AccountManager.getUserName()));
        tvUserId = findViewById(R.id.tv_mine_user_id);
        tvUserId.setText(String.format(ResourceHelper.getString(R.string.mine_user_info_id), AccountManager.getId()));

        lvMine = findViewById(R.id.lv_mine);
        lvMine.setAdapter(adapter);
        lvMine.setOnItemClickListener(this);

        tvVipExit = findViewById(R.id.tv_vip_exit);
        // Both spans cover indices 5 to 7 with an exclusive end, so characters 5 and 6 are
        // enlarged 1.2 times and recoloured. The string resource must therefore be at least 7
        // characters long, or setSpan throws.
        SpannableString phone = new SpannableString(StringUtils.getString(R.string.mine_vip_exit));
        //改变字体大小
        phone.setSpan(new RelativeSizeSpan(1.2f), 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //修改字体颜色
        phone.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.vipFontFreeColor)), 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvVipExit.setText(phone);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permission and preference may change while the screen is away, so row 0 is re-synced on
        // each resume.
        initFloatItem();
        //回到界面刷新会员，会员状态变化时刷新语音包列表
        refreshVip();
    }



    /**
     * Returns whether the fragment was attached; when it is not, no request is made and false is
     * returned.
     */
    public boolean refreshVip(){
        boolean added = isAdded();
        if (added) {
            NetWork.requestUserInfo(() -> {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment can be detached during the request and the 500 ms delay, so
                        // attachment is checked again before touching views or the activity.
                        if (!isAdded()) {
                            return;
                        }
                        boolean vipNotChange = false;
                        // Compares the current label with the label the new status would produce.
                        // For example, if the label reads "already VIP" and isVip() is still true,
                        // they match and no reload happens. If the user became VIP while the label
                        // still showed the free text, they differ and the voice packages are
                        // reloaded.
                        if (btnFreeVip.getText().equals(AccountManager.isVip() ? getString(R.string.mine_already_vip) : getString(R.string.mine_free_exit))) {
                            vipNotChange = true;
                        }
                        if (AccountManager.isVip()){
                            btnFreeVip.setText(R.string.mine_already_vip);
                        } else {
                            btnFreeVip.setText(R.string.mine_free_exit);
                        }
                        if (!vipNotChange) {
                            ((MainActivity) getActivity()).refreshVoicePackageFragmentData();
                        }
                    }
                }, 500);
            });
        }
        return added;
    }

    /**
     * Acts only when the float-window permission is present; otherwise item 0 keeps the state set
     * by initListData or by earlier clicks.
     */
    private void initFloatItem () {
        if (PermissionUtil.isHasFloatWindowPermission(getContext(), false)) {
            if (PreferencesUtil.getFloatWindowStatus()) {
                adapter.getItem(0).setSwitchOn(true);
            } else {
                adapter.getItem(0).setSwitchOn(false);
            }
            // This applies the copied state and posts an analytics event on each call, so every
            // resume with permission adds or dismisses the window and logs an event.
            updateFloatWindowStatus(adapter.getItem(0));
        }
    }

    private void initListData () {
        // The switch starts on only when the stored preference is on and
        // PermissionUtil.ifHasPermission(activity, 10) passes.
        boolean floatStatus = PreferencesUtil.getFloatWindowStatus() && PermissionUtil.ifHasPermission(getActivity(), 10);
        // Row order matters: onItemClick and onSwitchButtonClick address rows by index, so row 0
        // must stay the floating-window switch. Inserting a row shifts every case below it.
        adapter.add(new MineListItem(R.drawable.mine_float_window, R.string.item_mine_title_01, null, floatStatus, true, false));

        adapter.add(new MineListItem(R.drawable.mine_delay, R.string.item_mine_title_02, null, false, false, false));

        adapter.add(new MineListItem(R.drawable.mine_share, R.string.item_mine_title_03, null, false, false, false));

        adapter.add(new MineListItem(R.drawable.mine_update, R.string.mine_upload, null, false, false, false));

        adapter.add(new MineListItem(R.drawable.mine_voice, R.string.item_mine_title_04, null, false, false, false));

        adapter.add(new MineListItem(R.drawable.mine_tutorial, R.string.item_mine_title_05, null, false, false, false));

        adapter.add(new MineListItem(R.drawable.mine_qq_group, R.string.item_mine_title_06, null, false, false, false));

        adapter.add(new MineListItem(R.drawable.mine_feedback, R.string.item_mine_title_07, null, false, false, false));

        adapter.add(new MineListItem(R.drawable.mine_privacy, R.string.item_mine_title_08, null, false, false, false));

        adapter.add(new MineListItem(R.drawable.mine_user_agreement, R.string.item_mine_title_09, null, false, false, false));

        // The version name fills the placeholder in the mine_version pattern and is shown as the
        // last row's description.
        String versionDescription = String.format(getString(R.string.mine_version), AppParametersUtil.getVersionName());

        adapter.add(new MineListItem(R.drawable.mine_version, R.string.item_mine_title_10, versionDescription, false, false, true));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Activity activity = getActivity();
        // Position 0 has no case here because its switch is handled by onSwitchButtonClick; any
        // unlisted position is ignored.
        switch (position) {
            case 1:
				AnalysisReportUtil.postEvent("2010013", "我的点击延时播放按钮");
                setDelayTime();
                break;
            case 2://分享

                if (activity != null) {
                    new MineShareDialog(activity).show();
                }
                break;
            case 3://上传

                startActivity(new Intent(activity, MineUploadActivity.class));
                break;
            case 4://我的语音

                startActivity(new Intent(activity, MineVoiceActivity.class));
                break;
            case 5://使用教程

                startActivity(new Intent(activity, UsingTutorialActivity.class));
                break;
            case 6://qq交流群

                toQQGroup();
                break;
            case 7://意见反馈

                intoWebActivity(activity, FeedbackActivity.class, getString(R.string.feedback_url), getString(R.string.item_mine_title_07));
                break;
            case 8://隐私
                intoWebActivity(activity, MineProtocalActivity.class, getString(R.string.privacy_protocol_url), getString(R.string.privacy_protocol));
                break;
            case 9://用户协议

                intoWebActivity(activity, MineProtocalActivity.class, getString(R.string.user_protocol_url), getString(R.string.user_protocol));
                break;
            case 10://版本
                checkUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * 设置延迟时间
     */
    private void setDelayTime(){
        // Passes the shared adapter and the analytics code and label that the dialog reports with.
        new SetDelayDurationDialog(getActivity(),adapter, "2010014","我的模块点击延时播放数值设置").show();
    }


    /**
     * The target activity receives the page address and title in the extras under the keys "url"
     * and "title".
     */
    private void intoWebActivity(Activity activity, Class clazz, String url, String title) {
        Intent activity1 = new Intent(activity, clazz);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        activity1.putExtras(bundle);
        startActivity(activity1);
    }

    private void toQQGroup() {
        Intent intent = new Intent();
        // Opens the hard-coded deep-link URI; if no installed app can handle it, startActivity
        // throws and the catch shows a toast instead.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DcIb5FiT5l-JrdTmdRoyV3fMpvE6s7HfP"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show("未安装QQ或安装的版本不支持");
        }
    }

    /**
     * Posts {"type":4} to the update endpoint and either shows the server message or an update
     * dialog built from the response data.
     */
    private void checkUpdate() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetWork.request("https://api.example/config/update", jo.toString(),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem result) {
                        String message = result.getMessage();
                        // Empty data means there is no update to offer, so only the server message
                        // is shown.
                        if (result.getData().isEmpty()) {
                            ToastUtil.show(message);
                        } else {
                            try {
                                // The data is parsed as JSON; a missing "version", "storeUrl" or
                                // "title" throws JSONException, which is logged, and no dialog is
                                // shown.
                                JSONObject jo = new JSONObject(result.getData());
                                jo.getString("version");
                                String storeUrl = jo.getString("storeUrl");
                                String title = jo.getString("title");
                                UpdateDialog updateDialog = new UpdateDialog(getActivity(),title,message,storeUrl);
                                updateDialog.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // A request failure only shows a toast and changes no state.
                        ToastUtil.show("失败");
                    }
                });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_mine_free_vip:
                // When no ad is needed, a click on the free-VIP button does nothing.
                if (AdManager.getInstance().isNeedShowAD()){
                    AnalysisReportUtil.postEvent("2010005", "个人中心免费会员按钮");

                    DailyFreeVipDialog dailyFreeVipDialog = new DailyFreeVipDialog(getActivity(), "2010010", "我的模块弹窗点击放弃");
                    dailyFreeVipDialog.setListener(new DailyFreeVipDialog.OnDailyFreeVipListener() {
                        @Override
                        public void onClickReceive(Activity activity) {
                            AnalysisReportUtil.postEvent("2010007", "我的模块点击立即领取按钮");

                            Intent videoIntent = new Intent(activity, DailyFreeAdActivity.class);
                            videoIntent.putExtra("des", "个人中心免费领会员");
                            videoIntent.putExtra("pos", "3007");
                            // Request code 1002 is what onActivityResult matches to continue the
                            // flow after the ad activity returns.
                            startActivityForResult(videoIntent, 1002, new Bundle());
                        }

                        @Override
                        public void onFinish() {
                            AnalysisReportUtil.postEvent("2010009", "我的模块点击完成领取按钮");

                            // Finishing the claim reloads user info so the button label and voice
                            // packages reflect the new VIP status.
                            refreshVip();
                        }
                    });
                    dailyFreeVipDialog.recordPointShow("2010006", "我的模块点击每日会员弹出");
                }
                break;
            // The purchase entry opens the purchase screen and then posts the event, whatever
            // happens in that screen.
            case R.id.iv_purchase_vip_exit:
                Intent exitPurchaseVip = new Intent(getActivity(), PurchaseVipActivity.class);
                startActivity(exitPurchaseVip);
                AnalysisReportUtil.postEvent("2010002", "个人中心会员充值入口");

                break;
            case R.id.rcb_exit_app:

                AppUtils.exitApp();

                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not resultCode, so the dialog reappears however the ad
        // activity ended.
        if (requestCode == 1002) {
            DailyFreeVipDialog dailyFreeVipDialog = new DailyFreeVipDialog(getActivity(), "2010010", "我的模块弹窗点击放弃");
            dailyFreeVipDialog.setListener(new DailyFreeVipDialog.OnDailyFreeVipListener() {
                @Override
                public void onClickReceive(Activity activity) {
                    AnalysisReportUtil.postEvent("2010008", "我的模块点击继续观看按钮");

                    Intent videoIntent = new Intent(activity, DailyFreeAdActivity.class);
                    videoIntent.putExtra("des", "个人中心免费领会员");
                    videoIntent.putExtra("pos", "3007");
                    // Choosing to continue restarts the ad activity with the same request code, so
                    // each return comes back here and the loop can repeat.
                    startActivityForResult(videoIntent, 1002, new Bundle());
                }

                @Override
                public void onFinish() {
                    AnalysisReportUtil.postEvent("2010009", "我的模块点击完成领取按钮");

                    refreshVip();
                }
            });
            dailyFreeVipDialog.show();
        }
    }

    /**
     * Persists the switch state first, then adds or dismisses the floating window to match, and
     * posts an on or off event on every call.
     */
    private void updateFloatWindowStatus (MineListItem item) {
        PreferencesUtil.setFloatWindowStatus(item.isSwitchOn());

        if (item.isSwitchOn()) {
            AnalysisReportUtil.postEvent("2010011", "我的点击悬浮窗开启");
            FloatService.getInstance().addFloatWindow(getContext());
        } else {
            AnalysisReportUtil.postEvent("2010012", "我的点击悬浮窗关闭");
            FloatService.getInstance().dismissFloatWindow();
        }
    }

    @Override
    public void onSwitchButtonClick(MineListItem item, int position, SimpleAdapter.ViewHolder holder) {
        // Only position 0 is handled, since it is the only row built with a switch.
        if (position == 0) {
            //oppo 且低于 23 时视为已有悬浮窗权限
            if (SystemUtil.isOppo() && Build.VERSION.SDK_INT < 23) {
                Log.d("FloatWindow", "oppo 且低于 23，有权限");
            } else {
                //缺少悬浮窗权限或所需权限时，重置开关并申请权限
                if ((!PermissionUtil.isHasFloatWindowPermission(getContext(), false) || !PermissionUtil.ifHasPermission(getActivity(),
                        0))){
                    //重置开关
                    adapter.updateSwitch(holder,item,false);
                    updateFloatWindowStatus(item);
                    PermissionUtil.requestFloatWindowAndMultiPermission(getActivity(), new PermissionUtil.PermissionGrant() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            // Only result code 0 turns the switch back on. Codes -1 and 2 show
                            // different toasts and leave the switch off.
                            switch (requestCode) {
                                case -1:
                                    ToastUtil.show(R.string.mine_recode_request_permission);
                                    break;
                                case 0:
                                    PreferencesUtil.setFloatWindowStatus(true);

                                    adapter.updateSwitch(holder,item,true);
                                    // The existing FloatingView is removed before FloatService
                                    // adds its window.
                                    FloatingView.get().remove();
                                    FloatService.getInstance().addFloatWindow(getContext());

                                    AnalysisReportUtil.postEvent("2009001", "显示小悬浮窗次数");
                                    break;
                                case 2:
                                    ToastUtil.show(R.string.mine_float_window_request_permission);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // This toast is shown right after the permission request is issued, without
                    // waiting for its result.
                    ToastUtil.show(R.string.mine_request_permission);
                }
            }
            // Applies whatever state the item now holds. On the permitted path the adapter has
            // already flipped it, so the window follows the click.
            updateFloatWindowStatus(item);
        }
    }
}
