/*
 * Shows the dubbing screen as two tabs, self-made and customized, backed by a ViewPager whose
 * pages come from DubViewPagerAdapter. Each tab gets a custom inflated view titled from the
 * adapter. tabListener restyles a tab's text when it is selected (size 16, white, bold) and
 * deselected (size 14, hint colour, normal). onResume refreshes the user's info and asks the host
 * MainActivity to reload its voice package data when the VIP status differs from the cached value.
 */
package com.mivivel.business.dub;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.mivivel.R;
import com.mivivel.base.BaseFragment;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.main.MainActivity;
import com.mivivel.net.NetWork;

public class DubFragment extends BaseFragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager vpDub;
    /**
     * Page titles handed to the adapter; getTabView reads them back through getPageTitle.
     */
    private String[] list = {StringUtils.getString(R.string.dub_tab_self_made),
            StringUtils.getString(R.string.dub_tab_customized)};
    private DubViewPagerAdapter adapter;
    private boolean isVip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dub);
        tabLayout = findViewById(R.id.tl_dub);
        vpDub = findViewById(R.id.dub_viewpager);
        tabLayout.addTab(tabLayout.newTab().setText(StringUtils.getString(R.string.dub_tab_self_made)));
        tabLayout.addTab(tabLayout.newTab().setText(StringUtils.getString(R.string.dub_tab_customized)));
        adapter = new DubViewPagerAdapter(getChildFragmentManager(), list);
        vpDub.setAdapter(adapter);
        // Links tab selection and page swipes so that each one follows the other.
        tabLayout.setupWithViewPager(vpDub);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(getTabView(i));
                // The listener is added only after this loop, so the first tab is styled by
                // calling it directly.
                if (i == 0) {
                    tabListener.onTabSelected(tab);
                }
            }
        }
        tabLayout.addOnTabSelectedListener(tabListener);
        // Baseline that onResume compares against to detect a change in VIP status.
        isVip = AccountManager.isVip();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v == null) {
            return;
        }
        // There are no cases, so clicks pass through without effect.
        switch (v.getId()) {
            default:
                break;
        }
    }

    private View getTabView(int position) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, null);
        TextView tvTab = view.findViewById(R.id.tab_item_textview);
        tvTab.setText(adapter.getPageTitle(position));
        return view;
    }

    private TabLayout.BaseOnTabSelectedListener tabListener = new TabLayout.BaseOnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View tabView = tab.getCustomView();
            if (tabView != null) {
                // Styling applies only when the custom view's root is a TextView; otherwise
                // selection changes nothing.
                if (tabView instanceof TextView) {
                    TextView txtView = (TextView) tabView;
                    txtView.setTextSize(16);
                    txtView.setTextColor(ColorUtils.getColor(R.color.colorWhite));
                    txtView.setTypeface(Typeface.create(txtView.getTypeface(), Typeface.NORMAL), Typeface.BOLD);
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View tabView = tab.getCustomView();
            if (tabView != null) {
                if (tabView instanceof TextView) {
                    TextView txtView = (TextView) tabView;
                    txtView.setTextSize(14);
                    txtView.setTextColor(ColorUtils.getColor(R.color.textHint));
                    txtView.setTypeface(Typeface.create(txtView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                }
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The user info request is asynchronous; the callback casts the host to MainActivity only
        // while it is still attached.
        if (isAdded()) {
            NetWork.requestUserInfo(() -> {
                // For example, false at creation and true now: the cache becomes true and the host
                // refreshes once, and later resumes with the same status do nothing.
                boolean v = AccountManager.isVip();
                if (v != isVip && getActivity() != null) {
                    isVip = v;
                    ((MainActivity) getActivity()).refreshVoicePackageFragmentData();
                }
            });
        }
    }
}
