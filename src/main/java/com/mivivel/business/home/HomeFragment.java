/*
 * Builds the home screen: a grid of feature tiles and an image banner, an optional promotion
 * image, a tabbed content pager, and a launcher grid of apps held in VirtualCore. ConfigInfo's
 * audit-mode and stamps flags decide which tiles and banner slides appear. A tap on a launcher app
 * passes through gates in a fixed order: float-window permission, the ad gate, install state
 * inside and outside VirtualCore, then a server blacklist check in getBackList before
 * LoadingActivity starts it. The ad flow loops through onActivityResult with request codes 888 and
 * 889. onResume refreshes user info and reloads the launcher list.
 */
package com.mivivel.business.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.app.lib.c.core.VirtualCore;
import com.app.remote.aad;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mivivel.R;
import com.mivivel.base.BaseFragment;
import com.mivivel.base.BaseItem;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.effects.VoiceEffectsActivity;
import com.mivivel.business.favorite.FavoriteActivity;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.business.home.banner.BannerItem;
import com.mivivel.business.home.banner.ImageAdapter;
import com.mivivel.business.home.intimetutorial.ChangeVoiceTutorialActivity;
import com.mivivel.business.home.intimetutorial.VideoTutorialActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.FeedbackActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.realtime.activity.ListAppActivity;
import com.mivivel.business.realtime.activity.LoadingActivity;
import com.mivivel.business.realtime.adapter.LauncherAdapter;
import com.mivivel.business.realtime.adapter.SmartRecyclerAdapter;
import com.mivivel.business.realtime.model.AppData;
import com.mivivel.business.realtime.model.AppInfoLite;
import com.mivivel.business.realtime.model.Installed;
import com.mivivel.business.realtime.model.PackageAppData;
import com.mivivel.business.realtime.util.RealTimeUtils;
import com.mivivel.business.realtime.view.AddAppButton;
import com.mivivel.business.stamps.StampsActivity;
import com.mivivel.business.synthesize.SynthesizeActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.common.download.DownloadManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.dialog.ApplyFloatWindowPermissionDialog;
import com.mivivel.dialog.DailyFreeVipDialog;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.dialog.TakeVipSuccessDialog;
import com.mivivel.dialog.UpdateDialog;
import com.mivivel.net.NetWork;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ScreenUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.widget.ScrollLayout;
import com.mivivel.widget.button.RoundCornerButton;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles three kinds of clicks: the two tutorial buttons as a View.OnClickListener, tiles from
 * HomeTabGridAdapter, and banner slides.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, HomeTabGridAdapter.OnTabClickListener, OnBannerListener {

    private AppBarLayout mAppBarLayout;
    private TabLayout tabLayout;
    private ViewPager adViewPager;
    private RecyclerView rvTab;
    private RoundCornerButton DbUseTutorial;
    private RoundCornerButton DbVideoShow;
    private Banner banner;
    private HomeTabGridAdapter adapter;

    private ScrollLayout scrollLayout;
    private ImageView backToHomeImg;
    private RxPermissions rxPermissions;
    private RxErrorHandler mErrorHandler;
    private RecyclerView mLauncherView;
    private LauncherAdapter mLaunchpadAdapter;
    private TextClock tvDate, tvWeek, tvTime;
    private TextView weatherText;
    private ImageView weatherIcon, ivAdHandle, upTop;
    private LinearLayout weatherLayout;
    private TakeVipSuccessDialog successDialog;

    /**
     * Full tile set, used only when audit mode is off and stamps are shown. Each item's first
     * argument uses the same codes 0 to 7 that clickItem's cases handle.
     */
    private ArrayList<HomeTabGridItem> tabGridItems = new ArrayList<HomeTabGridItem>() {
        {
            add(new HomeTabGridItem(0, R.drawable.home_effects, StringUtils.getString(R.string.home_tab_title_01)));
            add(new HomeTabGridItem(1, R.drawable.home_voice_package, StringUtils.getString(R.string.home_tab_title_02)));
            add(new HomeTabGridItem(4, R.drawable.home_synthesize, StringUtils.getString(R.string.home_tab_title_05)));
            add(new HomeTabGridItem(6, R.drawable.home_dub, StringUtils.getString(R.string.home_tab_title_07)));
            add(new HomeTabGridItem(5, R.drawable.home_setting_float, StringUtils.getString(R.string.home_tab_title_06)));
            add(new HomeTabGridItem(3, R.drawable.home_favorite, StringUtils.getString(R.string.home_tab_title_04)));
            add(new HomeTabGridItem(7, R.drawable.home_vip_area, StringUtils.getString(R.string.home_tab_title_03)));
            add(new HomeTabGridItem(2, R.drawable.home_bonus, StringUtils.getString(R.string.home_tab_title_08)));
        }
    };
    /**
     * Audit-mode tiles: six items that leave out codes 7 and 2. Codes 3 and 5 appear here in the
     * opposite order to the other two lists.
     */
    private ArrayList<HomeTabGridItem> noVipTabGridItems = new ArrayList<HomeTabGridItem>() {
        {
            add(new HomeTabGridItem(0, R.drawable.home_effects, StringUtils.getString(R.string.home_tab_title_01)));
            add(new HomeTabGridItem(1, R.drawable.home_voice_package, StringUtils.getString(R.string.home_tab_title_02)));
            add(new HomeTabGridItem(4, R.drawable.home_synthesize, StringUtils.getString(R.string.home_tab_title_05)));
            add(new HomeTabGridItem(6, R.drawable.home_dub, StringUtils.getString(R.string.home_tab_title_07)));
            add(new HomeTabGridItem(3, R.drawable.home_favorite, StringUtils.getString(R.string.home_tab_title_04)));
            add(new HomeTabGridItem(5, R.drawable.home_setting_float, StringUtils.getString(R.string.home_tab_title_06)));
        }
    };

    /**
     * Used outside audit mode when stamps are hidden: the full set without code 2.
     */
    private ArrayList<HomeTabGridItem> noBonusTabGridItems = new ArrayList<HomeTabGridItem>() {
        {
            add(new HomeTabGridItem(0, R.drawable.home_effects, StringUtils.getString(R.string.home_tab_title_01)));
            add(new HomeTabGridItem(1, R.drawable.home_voice_package, StringUtils.getString(R.string.home_tab_title_02)));
            add(new HomeTabGridItem(4, R.drawable.home_synthesize, StringUtils.getString(R.string.home_tab_title_05)));
            add(new HomeTabGridItem(6, R.drawable.home_dub, StringUtils.getString(R.string.home_tab_title_07)));
            add(new HomeTabGridItem(5, R.drawable.home_setting_float, StringUtils.getString(R.string.home_tab_title_06)));
            add(new HomeTabGridItem(3, R.drawable.home_favorite, StringUtils.getString(R.string.home_tab_title_04)));
            add(new HomeTabGridItem(7, R.drawable.home_vip_area, StringUtils.getString(R.string.home_tab_title_03)));
        }
    };

    /**
     * The first argument is the type that OnBannerClick switches on. This four-slide set is used
     * only when stamps are shown and audit mode is off.
     */
    private ArrayList<BannerItem> bannerItems = new ArrayList<BannerItem>() {
        {
            add(new BannerItem(0, R.drawable.home_banner_tutorial));
            add(new BannerItem(1, R.drawable.home_banner_permission));
            add(new BannerItem(2, R.drawable.home_banner_bonus));
            add(new BannerItem(3, R.drawable.home_banner_dub));
        }
    };

    /**
     * Same slides without type 2, used in every other case.
     */
    private ArrayList<BannerItem> noBonusBannerItems = new ArrayList<BannerItem>() {
        {
            add(new BannerItem(0, R.drawable.home_banner_tutorial));
            add(new BannerItem(1, R.drawable.home_banner_permission));
            add(new BannerItem(3, R.drawable.home_banner_dub));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);

        initView();
        // The content feed, one tab a channel, below the launcher.
        tabLayout = findViewById(R.id.pager_tabs);
        adViewPager = findViewById(R.id.vp_ad_home);
        // Uses the child fragment manager because the pager's pages are fragments nested inside
        // this fragment.
        adViewPager.setAdapter(new AdTabAdapter(getChildFragmentManager()));
        // setupWithViewPager builds one tab per pager page and keeps the selected tab and the
        // current page in step.
        tabLayout.setupWithViewPager(adViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Built once here. When the user authorizes from the permission dialog, it is passed
        // together with rxPermissions to PermissionUtil.requestFloatWindow.
        mErrorHandler = RxErrorHandler
                .builder()
                .with(this.getActivity())
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {
                        }
                    }
                })
                .build();

        // Assigned after initView. The listeners set up there read rxPermissions only when tapped,
        // so it is set by then.
        rxPermissions = new RxPermissions(getActivity());
    }

    private void initView() {
        // 设置 tab
        rvTab = findViewById(R.id.rv_home_tab);
        // Four columns: eight tiles fill two rows, and with six or seven the second row is partly
        // empty.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        rvTab.setLayoutManager(layoutManager);
        adapter = new HomeTabGridAdapter(getContext());

        // Audit mode overrides the stamps flag. It picks the six-tile list and never calls
        // addPromoteEntry, so the promotion image is not made visible.
        if (ConfigInfo.getInstance().isAuditMode()) {
            adapter.setDataList(noVipTabGridItems);
        } else {
            // Outside audit mode the promotion entry is tried in both branches. Only the tile list
            // depends on the stamps flag.
            if (!ConfigInfo.getInstance().isShowStamps()) {
                addPromoteEntry();
                adapter.setDataList(noBonusTabGridItems);
            } else {
                addPromoteEntry();
                adapter.setDataList(tabGridItems);
            }
        }

        // Routes tile clicks from the adapter to clickItem.
        adapter.setListener(this::clickItem);
        rvTab.setAdapter(adapter);

        // 设置 home body
        DbUseTutorial = findViewById(R.id.btn_use_tutorial);
        DbUseTutorial.setOnClickListener(this);
        DbVideoShow = findViewById(R.id.btn_video_show);
        DbVideoShow.setOnClickListener(this);

        // 设置banner
        banner = findViewById(R.id.home_banner);
        ImageAdapter bannerAdapter;
        // Both conditions must hold to get the slide set with the stamps slide. Otherwise the
        // three-slide list is used.
        if (ConfigInfo.getInstance().isShowStamps() && !ConfigInfo.getInstance().isAuditMode()) {
            bannerAdapter = new ImageAdapter(bannerItems);
        } else {
            bannerAdapter = new ImageAdapter(noBonusBannerItems);
        }

        banner.setAdapter(bannerAdapter).addBannerLifecycleObserver(this).setIndicator(new CircleIndicator(getContext())); // 设置当前的 banner;
        //设置banner点击事件
        banner.setOnBannerListener(this);

        // 设置 app列表
        mLauncherView = findViewById(R.id.rl_launcher);
        // Depends on mLauncherView being looked up on the line above.
        initLauncher();
    }

    /**
     * The config is a comma-separated string of type, banner image URL, target URL and download
     * URL. Null means no promotion, and the image keeps its layout visibility. Indices 0 to 3 are
     * read with no length check, so at least four fields must be present. For example, "1,a,b,c"
     * gives type "1" and toUrl "b".
     */
    private void addPromoteEntry() {
        String config = ConfigInfo.getInstance().getPromoteConfig();

        if (config == null) {
            return;
        }
        String[] params = config.split(",");

        // Declared final because the click listener below captures them.
        final String type = params[0];
        final String bannerUrl = params[1];
        final String toUrl = params[2];
        final String downUrl = params[3];

        ImageView imageView = (ImageView)findViewById(R.id.iv_promote);
        imageView.setVisibility(View.VISIBLE);
        Glide.with(this).load(bannerUrl).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                // Type "1" opens FeedbackActivity with toUrl under the key "url". Any other type
                // downloads downUrl as pro.apk through DownloadManager. So downUrl is ignored for
                // type "1", and toUrl is ignored for every other type.
                if (type.equals("1")) {
                    Intent startFeedback = new Intent(getActivity(), FeedbackActivity.class);
                    Bundle webViewBundle = new Bundle();
                    webViewBundle.putString("url", toUrl);
                    startFeedback.putExtras(webViewBundle);

                    startActivity(startFeedback);
                } else {
                    DownloadManager.getInstance(getActivity())
                            .setApkName("pro.apk")
                            .setApkUrl(downUrl)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .download();
                }
            }
        });
    }

    /**
     * A TextClock uses format24Hour or format12Hour depending on the device's clock mode, so the
     * pattern is set on whichever one is in effect.
     */
    private void setFormatHour(TextClock tv, String format) {
        if (tv.is24HourModeEnabled()) {
            tv.setFormat24Hour(format);
        } else {
            tv.setFormat12Hour(format);
        }
    }

    // 向上回滚
    private void moveToTop() {
        // Setting the behavior's offset back to 0 returns the app bar to its fully expanded
        // position before the scroll layout is opened.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                mAppBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarBehavior = (AppBarLayout.Behavior) behavior;
            if (appBarBehavior.getTopAndBottomOffset() != 0) {
                appBarBehavior.setTopAndBottomOffset(0);
            }
        }
        scrollLayout.open();
    }

    /**
     * showTutorialDialog replaces this with a fresh dialog on every call.
     */
    private ApplyFloatWindowPermissionDialog permissionDialog;

    private void showTutorialDialog() {
        // Every call builds and shows a new dialog wired to onOpenPermissionListener.
        permissionDialog = new ApplyFloatWindowPermissionDialog(getActivity(), onOpenPermissionListener);
        permissionDialog.show();
    }

    /**
     * Shared by every permission dialog this fragment shows. Only onToAuthorize does anything; it
     * starts the float-window permission request using the rxPermissions and mErrorHandler fields.
     */
    public ApplyFloatWindowPermissionDialog.onApplyFloatWindowListener onOpenPermissionListener = new ApplyFloatWindowPermissionDialog.onApplyFloatWindowListener() {
        @Override
        public void onToAuthorize() {
            PermissionUtil.requestFloatWindow(new PermissionUtil.RequestPermission() {
                @Override
                public void onRequestPermissionSuccess() {
                    // On success, stores float window as enabled and adds the window at once in
                    // this fragment's context.
                    PreferencesUtil.setFloatWindowStatus(true);
                    FloatService.getInstance().addFloatWindow(getContext());
                }

                @Override
                public void onRequestPermissionFailure(List<String> permissions) {
                    // With the overlay granted, the mine_recode_request_permission toast appears
                    // only when the refused list is non-empty. Without the overlay, the
                    // float-window toast is shown.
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
                        // Removing at i shifts later entries left, so i-- rechecks the same index.
                        // For example, [A, SYSTEM_ALERT_WINDOW, SYSTEM_ALERT_WINDOW, B] becomes
                        // [A, B]. Any remaining entry triggers toast_permission_need_tips.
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

        @Override
        public void onCancel() {
        }
    };

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // Only the two tutorial buttons register this listener. Any other id passes through the
        // switch and only the tracker call runs.
        switch (view.getId()) {
            case R.id.btn_use_tutorial:
                Intent changeVoiceTutorialIntent = new Intent(getActivity(), ChangeVoiceTutorialActivity.class);
                startActivity(changeVoiceTutorialIntent);

                AnalysisReportUtil.postEvent("2002014", "首页点击实时变声使用教程");
                break;
            case R.id.btn_video_show:
                Intent videoShowIntent = new Intent(getActivity(), VideoTutorialActivity.class);
                Bundle bundle = new Bundle();
                // The video URL is read from ConfigInfo at tap time and passed under the key
                // "url".
                bundle.putString("url", ConfigInfo.getInstance().getVideoTutorialUrl());
                videoShowIntent.putExtras(bundle);

                startActivity(videoShowIntent);

                AnalysisReportUtil.postEvent("2002015", "首页点击实时变声视频演示");
                break;
        }
    }

    private void showToVipDialog() {
        DailyFreeVipDialog vipDialog = new DailyFreeVipDialog(getActivity(), "2010010", "点击放弃按钮次数");
        // The listener does nothing, so the dialog only shows itself.
        vipDialog.setListener(activity -> {});

        vipDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes user info on every resume. The callback is empty.
        NetWork.requestUserInfo(() -> {});
        // Reloading on each resume picks up apps added or removed while another screen was in
        // front, such as ListAppActivity or the installer started from here.
        loadAppData();
    }

    @Override
    public void clickItem(int index) {
        // Cases 1 and 6 switch MainActivity to pages 1 and 2. Every other case starts an activity.
        switch (index) {
            case 0:
                // When shouldVipCaseOtherMode is true, the daily free VIP dialog replaces
                // VoiceEffectsActivity, and no analytics event is posted.
                if (ConfigInfo.getInstance().shouldVipCaseOtherMode()) {
                    showToVipDialog();
                } else {
                    AnalysisReportUtil.postEvent("2004001", "首页点击变声器模块");
                    startActivity(new Intent(getActivity(), VoiceEffectsActivity.class));
                }
                break;
            case 1:
                gotoFragment(1);
                break;
            case 2:
                AnalysisReportUtil.postEvent("2011001", "首页点击点券板块");
                startActivity(new Intent(getActivity(), StampsActivity.class));
                break;
            case 3:
                AnalysisReportUtil.postEvent("2006001", "首页点击我的收藏板块");
                startActivity(new Intent(getActivity(), FavoriteActivity.class));
                break;
            case 4:
                AnalysisReportUtil.postEvent("2005001", "首页点击文字转语音板块");
                startActivity(new Intent(getActivity(), SynthesizeActivity.class));
                break;
            case 5:
                AnalysisReportUtil.postEvent("2007001", "首页点击悬浮窗设置模块");
                startActivity(new Intent(getActivity(), FloatViewSettingActivity.class));
                break;
            case 6:
                gotoFragment(2);
                break;
            case 7:
                //跳转专属区
                startActivity(new Intent(getActivity(), PurchaseVipActivity.class));
                break;
        }
    }

    /**
     * The host activity must be a MainActivity, or the cast throws ClassCastException. The
     * listener is registered before forSkip runs, so it is in place for that call. The listener
     * moves the pager to pageInt and marks the tab button selected.
     */
    private void gotoFragment(final int pageInt) {
        final MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setSkipFragmentListener(new MainActivity.skipFragmentListener() {
            @Override
            public void gotoFragment(ViewPager mViewPager, TextView tvButton) {
                mViewPager.setCurrentItem(pageInt);
                tvButton.setSelected(true);
            }
        });
        mainActivity.forSkip(pageInt);
    }


    @Override
    public void OnBannerClick(Object data, int position) {
        // The cast requires every banner data item to be a BannerItem.
        BannerItem item = (BannerItem) data;
        switch (item.getType()) {
            case 0: // 使用教程
                AnalysisReportUtil.postEvent("2003001", "首页点击banner使用教程");

                Intent intent = new Intent(getActivity(), UsingTutorialActivity.class);
                startActivity(intent);
                break;
            case 1: // 运行权限
                // Type 1 opens the permission dialog only when float-window permission is missing.
                // Otherwise it toasts that the permission is already open.
                boolean hasPermission = PermissionUtil.isGrantedFloatWindow(rxPermissions);
                if (!hasPermission) {
                    showTutorialDialog();
                } else {
                    ToastUtil.show(R.string.toast_already_open_permission);
                }
                break;
            case 2: // 点券
                AnalysisReportUtil.postEvent("2011001", "首页点击点券板块");
                startActivity(new Intent(getActivity(), StampsActivity.class));
                break;
            case 3: // 文字配音
                gotoFragment(2);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 888 is used for every RealTimeAdActivity launch on this page. Any return with 888,
        // whatever its resultCode, shows NeedVipDialog again. Code 889 is used only on the round
        // where NeedVipDialog.step is 3.
        if (requestCode == 888) {
            NeedVipDialog dialog = new NeedVipDialog(getActivity(), "2002010", "实时变声点击半价领取按钮");
            dialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {
                @Override
                public void onClickAd(Activity activity) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // NeedVipDialog.step is a static field, sent as a string under "count".
                        jsonObject.put("count", String.valueOf(NeedVipDialog.step));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalysisReportUtil.postEvent("2002009", "实时变声点击领会员按钮次数", jsonObject);

                    Intent adIntent = new Intent(activity, RealTimeAdActivity.class);

                    // At step 3, successDialog is created before launching with 889, so the 889
                    // branch below has a dialog to show. Any other step repeats the 888 loop.
                    if (NeedVipDialog.step == 3) {
                        // startActivityForResult throws IllegalStateException on a fragment that
                        // is not attached to an activity, so a toast is shown instead.
                        if (isAdded()) {
                            successDialog = new TakeVipSuccessDialog(getActivity());
                            startActivityForResult(adIntent, 889, new Bundle());
                        } else {
                            ToastUtil.show(R.string.toast_open_win_again);
                        }
                    } else {
                        if (isAdded()) {
                            startActivityForResult(adIntent, 888, new Bundle());
                        } else {
                            ToastUtil.show(R.string.toast_open_win_again);

                        }
                    }
                }

                @Override
                public void onClickCancel(Activity activity) {

                }

                @Override
                public void onClickClose() {
                    AnalysisReportUtil.postEvent("2002011", "实时变声领会员弹窗关闭按钮");
                }
            });

            dialog.show();
        } else if(requestCode == 889) {
            // Relies on successDialog having been created in the step-3 branch before the 889
            // launch.
            successDialog.show();
        }
    }

    private void initLauncher() {
        mLauncherView.setHasFixedSize(true);
        // Four staggered columns laid out vertically.
        mLauncherView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mLaunchpadAdapter = new LauncherAdapter(getContext());
        // 添加
        SmartRecyclerAdapter adapter = new SmartRecyclerAdapter(mLaunchpadAdapter);
        View footryView = new View(getContext());
        footryView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getContext(), 10)));
        adapter.setFooterView(footryView);
        mLauncherView.setAdapter(adapter);
        mLaunchpadAdapter.setAppClickListener(new LauncherAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(int position, AppData appData) {
                // 在此检查是否有权限
                boolean hasPermission = PermissionUtil.isGrantedFloatWindow(rxPermissions);
                // The permission check runs first. Without float-window permission the tutorial
                // dialog opens and nothing else runs, not even the analytics event.
                if (!hasPermission) {
                    showTutorialDialog();
                    return;
                }
                AnalysisReportUtil.postEvent("2002012", "实时变声点击app次数");
                // When AdManager reports an ad is due, only NeedVipDialog is shown and this tap
                // does not open the app.
                boolean isNeedShow = AdManager.getInstance().isNeedShowAD();

                if (isNeedShow) {
                    AnalysisReportUtil.postEvent("2002008", "实时变声领会员弹窗展示次数");
                    NeedVipDialog vipDialog = new NeedVipDialog(getActivity(), "2002010", "实时变声点击半价领取按钮");
                    vipDialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {
                        @Override
                        public void onClickAd(Activity activity) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("count", String.valueOf(NeedVipDialog.step));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AnalysisReportUtil.postEvent("2002009", "实时变声点击领会员按钮次数", jsonObject);
                            Intent adIntent = new Intent(activity, RealTimeAdActivity.class);
                            // Same attachment guard as in onActivityResult before starting the ad
                            // with 888.
                            if (isAdded()) {
                                startActivityForResult(adIntent, 888, new Bundle());
                            } else {
                                ToastUtil.show(R.string.toast_open_win_again);
                            }
                        }

                        @Override
                        public void onClickCancel(Activity activity) {

                        }

                        @Override
                        public void onClickClose() {
                            AnalysisReportUtil.postEvent("2002011", "实时变声领会员弹窗关闭按钮");
                        }
                    });

                    vipDialog.show();
                } else {
                    // Tiles that are still loading ignore taps.
                    if (appData.isLoading()) {
                        return;
                    }
                    // The AddAppButton that loadAppData appends last opens the app picker.
                    if (appData instanceof AddAppButton) {
                        onAddAppButtonClick();
                    } else if (appData instanceof PackageAppData) {
                        PackageAppData packageAppData = (PackageAppData) appData;
                        // Checks the install for user 0 inside VirtualCore. If canUpdate is true
                        // the app goes to updateApp; otherwise it goes to launchApp.
                        boolean isInstalled = VirtualCore.get().isAppInstalledAsUser(0, packageAppData.packageName);
                        if (isInstalled) {
                            boolean update = VirtualCore.get().canUpdate(packageAppData.packageName);
                            if (update) {
                                updateApp(packageAppData);
                            } else {
                                launchApp(packageAppData);
                            }
                        } else {
                            // The path is set before the checks below, because is64Bit reads it.
                            packageAppData.path = VirtualCore.get().getOutSideApkPath(packageAppData.packageName);
                            boolean outIns = VirtualCore.get().isOutsideInstalled(packageAppData.packageName);
                            // If the app is not on the device either, the store dialog is offered.
                            // If it is on the device, a non-64-bit APK is imported through
                            // updateApp, and a 64-bit one only gets show64Alert.
                            if (!outIns) {
                                showNotInstallDialog(getContext(), packageAppData.name, packageAppData.packageName);
                            } else {
                                boolean is64bit = RealTimeUtils.is64Bit(packageAppData.path);
                                if (!is64bit) {
                                    updateApp(packageAppData);
                                } else {
                                    show64Alert(packageAppData.packageName);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onAppLongClick(int position, AppData appData) {
                // Long click and the delete icon both go to deleteApp, skipping loading tiles and
                // the add button.
                if (!appData.isLoading() && !(appData instanceof AddAppButton)) {
                    deleteApp(position);
                }
            }

            @Override
            public void onDeleteClick(int position, AppData appData) {
                if (!appData.isLoading() && !(appData instanceof AddAppButton)) {
                    deleteApp(position);
                }
            }
        });
    }

    private void loadAppData() {
        // The add button is appended last, so getVirtualApps must return a list that supports add.
        List<AppData> list = RealTimeUtils.getVirtualApps();
        list.add(new AddAppButton(getContext()));
        mLaunchpadAdapter.setList(list);
    }

    private void onAddAppButtonClick() {
        ListAppActivity.gotoListApp(getActivity());
    }

    /**
     * Any Throwable from the synchronous part of getBackList is printed and swallowed. The network
     * result arrives later in its callback, outside this try.
     */
    private void launchApp(AppData appData) {
        try {
            if (appData instanceof PackageAppData) {
                getBackList((PackageAppData) appData);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void deleteApp(final int position) {
        // The item is captured when the dialog is built, so the confirm button acts on this entry.
        final AppData data = mLaunchpadAdapter.getList().get(position);
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.uninstall_title))
                .setMessage(getString(R.string.uninstall_content, data.getName()))
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    Tracker.onClick(dialog, which);
                    try {
                        // The steps run in order: remove from the adapter, uninstall from
                        // VirtualCore, reload from VirtualCore. Any Throwable, including a failed
                        // cast, is printed and skips the remaining steps.
                        mLaunchpadAdapter.remove(data);
                        PackageAppData appData = (PackageAppData) data;
                        VirtualCore.get().uninstallPackage(appData.packageName);
                        loadAppData();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    private void updateApp(PackageAppData data) {
        try {
            // The APK outside VirtualCore is the source for both updating and first import. An
            // empty path and any exception give the same update-failed toast.
            String apkPath = VirtualCore.get().getOutSideApkPath(data.packageName);
            if (!android.text.TextUtils.isEmpty(apkPath)) {
                ArrayList<AppInfoLite> rawList = new ArrayList<>(1);
                // A one-item list is handed to the installer activity.
                rawList.add(new AppInfoLite(data.packageName, apkPath, true, false));
                Installed.startInstallerActivity(getActivity(), rawList);
            } else {
                ToastUtil.show(R.string.update_fail_tip);
            }
        } catch (Throwable e) {
            ToastUtil.show(R.string.update_fail_tip);
        }
    }

    private void show64Alert(String pckName) {
        // Only this one package name gets a dialog with a button that opens a notice activity.
        // Every other 64-bit app gets a toast with the same text.
        if ("com.tencent.mm".equals(pckName)) {
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(getContext());
            View warnView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_warn_wechat, null);
            TextView warnText = warnView.findViewById(R.id.warn_text);
            warnText.setText(R.string.installer_64_tip);

            adBuilder.setView(warnView);
            // show returns the dialog, which is kept so the custom buttons in the inflated view
            // can dismiss it.
            final AlertDialog dialog = adBuilder.show();
            warnView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Intent intent = new Intent(getActivity(), WechatNotifyActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            warnView.findViewById(R.id.no).setOnClickListener(v -> {
                Tracker.onClick(v);
                dialog.dismiss();
            });
        } else {
            ToastUtil.show(R.string.installer_64_tip);
        }
    }

    private void showNotInstallDialog(Context context, String appName, final String pckName) {
        new AlertDialog.Builder(context)
                .setMessage(getString(R.string.download_tip, appName))
                .setPositiveButton(context.getString(R.string.download_goto),
                        (dialog1, which) -> {
                            Tracker.onClick(dialog1, which);
                            try {
                                // Opens the store page through a market: URI. If no app handles
                                // it, startActivity throws and the catch shows the download-failed
                                // toast.
                                String downUrl = "market://details?id=" + pckName;
                                Intent intent = new android.content.Intent("android.intent.action.VIEW");
                                intent.setData(Uri.parse(downUrl));
                                startActivity(intent);
                            } catch (Exception e) {
                                ToastUtil.show(R.string.download_fail_tip);
                            }
                        }
                )
                .setNegativeButton(StringUtils.getString(R.string.dialog_permission_tutorial_cancel),
                        null)
                .show();
    }

    /**
     * Asks the server about the app before launching. It posts the package name and installed
     * version name, then starts the app, warns, or blocks based on the reply. Nothing is started
     * if the request fails.
     */
    public void getBackList(final PackageAppData appData) {
        //获取当前安装app的包
        final aad appInfo = VirtualCore.get().getInstalledAppInfo(appData.packageName, 0);

        Map<String,String> map = new HashMap<>();

        map.put("apppackagename",appData.packageName);
        // The version name comes from appInfo.c(0) on VirtualCore's install record for user 0, so
        // the server judges the copy inside VirtualCore.
        map.put("appversionname",appInfo.c(0).versionName);

        String url = "https://api.example/config/AppBlackList";

        // The body is the map serialized by fastjson, for example
        // {"apppackagename":"x","appversionname":"1.0"}.
        NetWork.request(url, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                String msg = baseItem.getMessage();
                // Null data means the version is current, and only a toast is shown. Otherwise the
                // data is read with org.json for version, storeUrl and title to show UpdateDialog
                // with the response message. A missing key throws JSONException, which is printed
                // and skips the dialog.
                if(baseItem.getData()==null){
                    ToastUtil.show(R.string.toast_version_is_new);
                    //是最新版的话不显示对话框；
                }else {
                    try {
                        JSONObject job=new JSONObject(baseItem.getData());
                        String version=job.getString("version");
                        String storeUrl=job.getString("storeUrl");
                        String title=job.getString("title");
                        UpdateDialog updateDialog=new UpdateDialog(getActivity(),title,msg,storeUrl);
                        updateDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The same data is then parsed by fastjson as a BlackListBean. Empty data or level
                // 0 starts the app directly; any other level goes to showWarning. A non-empty
                // reply can therefore show both UpdateDialog and the warning.
                if (!TextUtils.isEmpty(baseItem.getData())) {
                    BlackListBean bean = JSON.parseObject(baseItem.getData(), BlackListBean.class);
                    if (bean.getLevel() != 0) {
                        showWarning(bean.getContent(), bean.getLevel(), appData);
                    } else {
                        noWarnStartApp(appData);
                    }
                } else {
                    noWarnStartApp(appData);
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Shows the exception's message when it has one, otherwise the generic black-list
                // error toast.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    ToastUtil.show(e.getMessage());
                } else {
                    ToastUtil.show(R.string.toast_black_list_error);
                }
            }
        });

    }

    /**
     * Only the yes button is wired. It starts the app when level is 2, and for every other nonzero
     * level it just dismisses, so those levels keep the app from launching.
     */
    private void showWarning(String content, final int level, final PackageAppData appData) {
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_black_warning, null);

        TextView tvContent = (TextView) view.findViewById(R.id.protect_text);
        tvContent.setText(content);

        adBuilder.setView(view);

        final AlertDialog dialog = adBuilder.show();

        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (level == 2) {
                    noWarnStartApp(appData);
                }

                dialog.dismiss();
            }
        });
    }

    private void noWarnStartApp(PackageAppData data) {
        // isFirstOpen is cleared before the package is handed to LoadingActivity.
        data.isFirstOpen = false;
        LoadingActivity.launch(getContext(), data.packageName, 0, 1);
    }

}
