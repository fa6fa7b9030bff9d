/*
 * Hosts the self-made hub: four tappable entries that open the maker, works-detail, benefit and
 * tutorial screens, plus a two-tab pager of not-yet-uploaded and uploaded items. onCreate binds
 * the clicks and then calls initTab. initTab creates the pager adapter, links the tab strip to it,
 * gives each tab a custom view titled from the adapter, and styles the selected tab larger, bold
 * and white through one shared listener.
 */
package com.mivivel.business.dub.selfmade;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.mivivel.R;
import com.mivivel.base.BaseFragment;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.dub.selfmade.madevp.SelfMadeActivity;
import com.mivivel.business.dub.selfmade.worksdetail.WorksDetailActivity;
import com.mivivel.business.usingtutorial.UsingTutorialDetailActivity;
import com.mivivel.business.usingtutorial.UsingTutorialItem;

public class SelfMadeFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rlMadeVoice;
    private RelativeLayout rlWorksDetail;
    private ImageView ivMadeBanner;
    private TextView tvBenefit;
    private TabLayout tabLayout;
    private ViewPager vpSelfMade;
    /**
     * The titles are resolved when the fragment object is constructed and are then passed to the
     * pager adapter, so their order has to match its pages.
     */
    private String[] tabArray = {StringUtils.getString(R.string.yet_upload_self_made),
            StringUtils.getString(R.string.already_upload_self_made)};
    private SMViewPagerAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_made);
        rlMadeVoice = findViewById(R.id.rl_self_made_vp);
        rlWorksDetail = findViewById(R.id.rl_upload_detail);
        ivMadeBanner = findViewById(R.id.iv_self_made_banner);
        tvBenefit = findViewById(R.id.tv_look_benefit);
        ivMadeBanner.setOnClickListener(this);
        rlMadeVoice.setOnClickListener(this);
        rlWorksDetail.setOnClickListener(this);
        tvBenefit.setOnClickListener(this);
        initTab();
    }

    private void initTab() {
        tabLayout = findViewById(R.id.tl_self_made);
        tabLayout.addTab(tabLayout.newTab().setText(StringUtils.getString(R.string.yet_upload_self_made)));
        tabLayout.addTab(tabLayout.newTab().setText(StringUtils.getString(R.string.already_upload_self_made)));
        vpSelfMade = findViewById(R.id.self_made_viewpager);
        // The adapter has to exist before the tab loop, because getTabView reads the tab titles
        // from it.
        adapter = new SMViewPagerAdapter(getChildFragmentManager(), tabArray);
        vpSelfMade.setAdapter(adapter);
        // setupWithViewPager fills the tab strip again from the adapter's page titles, so the loop
        // below walks the tabs that come from the adapter.
        tabLayout.setupWithViewPager(vpSelfMade);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(getTabView(i));
                if (i == 0) {
                    // The selection listener is registered only after the loop, so a direct call
                    // applies the selected style to the first tab at start.
                    tabListener.onTabSelected(tabAt);
                }

            }
//            通过自定义index实现定制tab
        }
//        选中tab 加大字体，白色
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        Tracker.onClick(view);
        if (view == null) return;
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_self_made_vp:
                startActivity(new Intent(getContext(), SelfMadeActivity.class));
                break;
            case R.id.rl_upload_detail:
                startActivity(new Intent(getContext(), WorksDetailActivity.class));
                break;
            case R.id.tv_look_benefit:
                startActivity(new Intent(getContext(), DubBenefitActivity.class));
                break;
            // The banner opens the tutorial detail screen with an item that carries only its
            // drawable, serialised to a JSON string under "item", and with isDub set to true.
            case R.id.iv_self_made_banner:
                UsingTutorialItem item = new UsingTutorialItem();
                item.setDrawableRes(R.drawable.ic_using_tutorial_self_made);
                intent = new Intent(getContext(), UsingTutorialDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("item", JSON.toJSONString(item));
                bundle.putBoolean("isDub", true);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private View getTabView(int position) {
        // Inflating with a null parent means the layout_ attributes on the root in XML are not
        // applied.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, null);
        TextView tv = (TextView) v.findViewById(R.id.tab_item_textview);
        tv.setText(adapter.getPageTitle(position));
        return v;
    }

    private TabLayout.BaseOnTabSelectedListener tabListener = new TabLayout.BaseOnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Styling takes effect only when the custom view's root is itself a TextView; any
            // other root is left unchanged.
            View view = tab.getCustomView();
            if (view != null && view instanceof TextView) {
                TextView tab_text = (TextView) view;
                // The 16sp bold white style here and the 14sp normal hint-coloured style in
                // onTabUnselected are the two tab states.
                tab_text.setTextSize(16);
                tab_text.setTextColor(ColorUtils.getColor(R.color.colorWhite));
                tab_text.setTypeface(Typeface.create(tab_text.getTypeface(), Typeface.NORMAL), Typeface.BOLD);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            if (view != null && view instanceof TextView) {
                TextView tab_text = (TextView) view;
                tab_text.setTextSize(14);
                tab_text.setTextColor(ColorUtils.getColor(R.color.textHint));
                tab_text.setTypeface(Typeface.create(tab_text.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
}
