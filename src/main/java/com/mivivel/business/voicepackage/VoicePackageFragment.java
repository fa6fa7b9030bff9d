/*
 * Builds the voice package screen: a scrollable tab strip over a ViewPager whose pages come from
 * one category request made in onCreate. The pager, tabs and click handlers are set up only when
 * that request finishes, whether it succeeded or failed, so until then the adapter stays null. The
 * open-VIP banner is hidden whenever AdManager reports that no ads are needed, checked after the
 * load, on resume and on refresh. The two clickable views open the VIP purchase screen or the
 * tutorial list.
 */
package com.mivivel.business.voicepackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mivivel.R;
import com.mivivel.base.BaseFragment;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.widget.button.RoundCornerButton;

public class VoicePackageFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "VoicePackageFragment";
    private ViewPager vpPackage;
    private RelativeLayout rlPackageOpenVip;
    private RelativeLayout rlPackage;
    private RoundCornerButton rcbOpeVip;
    private TabLayout tabLayout;
    private VoicePackageTabAdapter adapter;
    private ImageView ivPackageBg;
    private AppBarLayout appBarLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_voice_package);
        tabLayout =(TabLayout)findViewById(R.id.package_pager_tabs);
        vpPackage = (ViewPager) findViewById(R.id.vp_package);
        rcbOpeVip = (RoundCornerButton)findViewById(R.id.rcb_open_vip);
        rlPackage = (RelativeLayout)findViewById(R.id.rl_package_tutorial);
        rlPackageOpenVip = (RelativeLayout)findViewById(R.id.rl_voice_package_open_vip);
        // The presenter is final so that the callback lambda can read its list after the request
        // finishes.
        final VoicePackagePresenter presenter = new VoicePackagePresenter(getContext());
        presenter.request(() -> {
            // A page left before the answer has nothing to fill any more.
            if (!isAdded()) {
                return;
            }
            // A failed request still calls onFinish; the list is then empty. The category pages
            // are this fragment's own children.
            adapter = new VoicePackageTabAdapter(getChildFragmentManager(),presenter.getList());
            // An empty list from a failed request gives a pager with no pages and a tab strip with
            // no tabs.
            vpPackage.setAdapter(adapter);
            tabLayout.setupWithViewPager(vpPackage);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            rcbOpeVip.setOnClickListener(this);
            rlPackage.setOnClickListener(this);
            if(!AdManager.getInstance().isNeedShowAD()){
                rlPackageOpenVip.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is hidden again on every resume, so it disappears after the user returns from
        // the VIP purchase screen once ads are no longer needed.
        if (!AdManager.getInstance().isNeedShowAD()) {
            if (rlPackageOpenVip != null){
                rlPackageOpenVip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both views share this listener, so the clicked view's id decides which screen opens.
        if(v.getId() == R.id.rcb_open_vip){
            Intent intent = new Intent(getActivity(), PurchaseVipActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.rl_package_tutorial){
            Intent intent = new Intent(getActivity(), UsingTutorialActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reloads the categories into the existing adapter and rechecks the banner. It does nothing
     * until the first load in onCreate has created the adapter.
     */
    public void refreshDataSetChanged(){
        // Before the first load has ended there is no list yet; that load brings fresh data.
        if (adapter == null) {
            return;
        }
        // A new presenter starts at page 0 with no earlier result, so this request sends lid 0 and
        // pi 0, just like the first load.
        final VoicePackagePresenter presenter = new VoicePackagePresenter(getContext());
        // updateData runs only when the new request finishes. The notifyDataSetChanged call on the
        // next line runs at once, before the new list has arrived.
        presenter.request(() -> adapter.updateData(presenter.getList()));
        adapter.notifyDataSetChanged();

        if(!AdManager.getInstance().isNeedShowAD()){
            if(rlPackageOpenVip != null){
                rlPackageOpenVip.setVisibility(View.GONE);
            }
        }
    }
}
