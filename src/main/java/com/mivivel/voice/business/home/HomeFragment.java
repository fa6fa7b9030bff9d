/*
 * Builds the home screen: a clock, date and weekday, a grid of three features, banner,
 * floating-window and bonus rows, and a tabbed ad feed inside a ScrollLayout below an
 * AppBarLayout. onCreate inflates the layout and calls initView, which binds the views and
 * registers this fragment as the click handler for the rows and the grid. ConfigInfo's audit mode
 * decides how touches on the scroll layout are handled and whether the ad handle and bonus row are
 * shown. The up and back buttons both call moveToTop, which expands the app bar and opens the
 * scroll layout. Grid and row clicks post an analytics event and start another activity.
 */
package com.mivivel.voice.business.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.effects.VoiceEffectsActivity;
import com.mivivel.voice.business.favorite.FavoriteActivity;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.voice.business.synthesize.SynthesizeActivity;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.ToastUtil;
import com.mivivel.voice.widget.ScrollLayout;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ScrollLayout scrollLayout;
    private AppBarLayout mAppBarLayout;
    private TextClock tvTime;
    private TextClock tvDate;
    private TextClock tvWeek;
    private ImageView ivAdHandle;

    private GridView gvHomeTab;
    private HomeTabGridAdapter adapter;
    /**
     * An instance initializer fills the list when the fragment object is built, so the strings are
     * looked up at that moment. The order of the items must match the position cases in
     * onItemClick (0 effects, 1 synthesize, 2 favorite).
     */
    private ArrayList<HomeTabGridItem> tabGridItems = new ArrayList<HomeTabGridItem>() {
        {
            add(new HomeTabGridItem(R.drawable.home_effects, StringUtils.getString(R.string.home_tab_title_01), StringUtils.getString(R.string.home_tab_content_01)));
            add(new HomeTabGridItem(R.drawable.home_synthesize, StringUtils.getString(R.string.home_tab_title_02), StringUtils.getString(R.string.home_tab_content_02)));
            add(new HomeTabGridItem(R.drawable.home_favorite, StringUtils.getString(R.string.home_tab_title_03), StringUtils.getString(R.string.home_tab_content_03)));
        }
    };

    private RelativeLayout rlFloatSetting;
    private RelativeLayout rlBanner;
    private RelativeLayout rlTakeBonus;

    private ViewPager adViewPager;
    private TabLayout tabLayout;

    private ImageView upTop;
    private ImageView backToHomeImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        initView();
    }

    private void initView() {
        tvTime = (TextClock) findViewById(R.id.tc_ad_time);
        setFormatHour(tvTime,"HH:mm");
        tvDate = (TextClock) findViewById(R.id.tc_ad_date);
        setFormatHour(tvDate,"yyyy年MM月dd日");
        tvWeek = (TextClock) findViewById(R.id.tc_ad_detail_date);
        setFormatHour(tvWeek,"EEEE");
        gvHomeTab = (GridView) findViewById(R.id.gv_home);
        // Each item is drawn into an item_home_tab cell by HomeTabGridAdapter.bindView.
        adapter = new HomeTabGridAdapter(tabGridItems, R.layout.item_home_tab);
        gvHomeTab.setAdapter(adapter);
        gvHomeTab.setOnItemClickListener(this);

        rlFloatSetting = (RelativeLayout) findViewById(R.id.rl_float_setting);
        rlFloatSetting.setOnClickListener(this);

        rlBanner = (RelativeLayout) findViewById(R.id.rl_home_tutorial);
        rlBanner.setOnClickListener(this);

        rlTakeBonus = (RelativeLayout) findViewById(R.id.rl_take_bonus);
        rlTakeBonus.setOnClickListener(this);

        scrollLayout = (ScrollLayout) findViewById(R.id.sl_home);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.abl_home);

        ivAdHandle = (ImageView) findViewById(R.id.iv_ad_handle);

        tabLayout = (TabLayout) findViewById(R.id.pager_tabs);
        adViewPager = (ViewPager) findViewById(R.id.vp_ad_home);
        // The pages are managed through the hosting activity's FragmentManager, and getActivity()
        // is called here, so initView must run while the fragment is attached.
        adViewPager.setAdapter(new AdTabAdapter(getActivity().getSupportFragmentManager()));
        tabLayout.setupWithViewPager(adViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The placeholder is the same drawable, so the handle shows even before Glide finishes
        // loading.
        Glide.with(this)
                .load(R.drawable.ad_handle)
                .placeholder(R.drawable.ad_handle)
                .into(ivAdHandle);

        // Audit mode is read only once, here, so changes to it after the view is built have no
        // effect on this screen.
        if (ConfigInfo.getInstance().isAuditMode()) {
            scrollLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so ScrollLayout's own onTouchEvent
                    // never runs and the layout cannot be dragged.
                    return true;
                }
            });
            ivAdHandle.setVisibility(View.GONE);
            rlTakeBonus.setVisibility(View.GONE);
        } else {
            scrollLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true blocks ScrollLayout's own touch handling. That happens while
                    // the app bar has scrolled partly off the top, for example top = -120. At top
                    // = 0 it returns false and the layout handles the drag itself.
                    boolean handled = (mAppBarLayout).getTop() < 0;
                    return handled;
                }
            });
        }
        upTop = (ImageView) findViewById(R.id.home_ad_up);
        // Both buttons are shown whatever the audit mode.
        upTop.setVisibility(View.VISIBLE);
        upTop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                moveToTop();
            }
        });

        backToHomeImg = (ImageView) findViewById(R.id.iv_back_to_home);
        backToHomeImg.setVisibility(View.VISIBLE);
        backToHomeImg.setOnClickListener(v -> {
            moveToTop();
        });
    }

    private void setFormatHour(TextClock tc,String format) {
        if (tc.is24HourModeEnabled()) {
            tc.setFormat24Hour(format);
        } else {
            tc.setFormat12Hour(format);
        }
    }

    /**
     * The app bar is only reset when its behavior is an AppBarLayout.Behavior; setting the offset
     * to 0 fully expands it. The cast needs mAppBarLayout to sit directly in a CoordinatorLayout.
     * scrollLayout.open() is called either way.
     */
    private void moveToTop() {
        CoordinatorLayout.Behavior layoutBehavior = ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior();
        if (layoutBehavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutBehavior;
            int verticalOffset = behavior.getTopAndBottomOffset();
            if (verticalOffset != 0) {
                behavior.setTopAndBottomOffset(0);
            }
        }
        scrollLayout.open();
    }

    @Override
    public void onClick(View v) {
        // Views whose ids are not listed are ignored. The tutorial and floating-window rows log an
        // analytics event before starting their activity; the bonus row does not log.
        switch (v.getId()) {
            case R.id.rl_home_tutorial:
                AnalysisReportUtil.postEvent("2003001","首页点击banner使用教程");
                Intent usingTutorialIntent = new Intent(getActivity(), UsingTutorialActivity.class);
                startActivity(usingTutorialIntent);
                break;

            case R.id.rl_float_setting:
                AnalysisReportUtil.postEvent("2007001","首页点击悬浮窗设置模块");
                Intent floatSettingIntent = new Intent(getActivity(), FloatViewSettingActivity.class);
                startActivity(floatSettingIntent);
                break;

            case R.id.rl_take_bonus:
                toQQGroup();
                break;
        }
    }

    private void toQQGroup() {
        // The intent carries only a data URI and no action or package, so it resolves to any app
        // registered for that scheme. If none is installed, startActivity throws, the exception is
        // caught, and a toast is shown instead.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show("未安装QQ或安装的版本不支持");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match the order of tabGridItems; any other position does nothing.
        switch (position) {
            case 0:
                AnalysisReportUtil.postEvent("2004001","首页点击变声器模块");
                Intent effectsIntent = new Intent(getActivity(), VoiceEffectsActivity.class);
                startActivity(effectsIntent);
                break;

            case 1:
                AnalysisReportUtil.postEvent("2005001","首页点击文字转语音板块");
                Intent synthesizeIntent = new Intent(getActivity(), SynthesizeActivity.class);
                startActivity(synthesizeIntent);
                break;

            case 2:
                AnalysisReportUtil.postEvent("2006001","首页点击我的收藏板块");
                Intent favoriteIntent = new Intent(getActivity(), FavoriteActivity.class);
                startActivity(favoriteIntent);
                break;
        }
    }

}
