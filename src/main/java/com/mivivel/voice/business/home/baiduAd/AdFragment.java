/*
 * Shows one channel of the ad SDK's native content feed in a list that loads more as you scroll.
 * onCreate inflates the layout, turns off HTTPS in AdSettings, builds the list and a
 * NativeCPUManager with this fragment as its listener, then requests the first page. Each
 * load-more event raises pageIndex and requests the next page. onAdLoaded appends the results and
 * ends the loading state; onAdError steps pageIndex back. pageIndex and isFirst are static and
 * shared by every instance, so all channel tabs move one counter forward. The request settings are
 * applied only once per process, by whichever fragment loads first.
 */
package com.mivivel.voice.business.home.baiduAd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.nativecpu.CPUAdRequest;
import com.baidu.mobads.nativecpu.IBasicCPUData;
import com.baidu.mobads.nativecpu.NativeCPUManager;
import com.baidu.mobads.production.BaiduXAdSDKContext;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AdFragment extends BaseFragment implements NativeCPUManager.CPUAdListener {
    private static final String TAG = "AdFragment";
    private static final String appid = "YOUR_BAIDU_APP_ID";
    /**
     * Static, so it is shared by all channel fragments and survives fragment recreation. It starts
     * at 1.
     */
    public static int pageIndex = 1;

    private static boolean isFirst = true;
    private AdRecycleViewAdapter adAdapter;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private LRecyclerView adContainer;
    private ArrayList<IBasicCPUData> nrAdList = new ArrayList<IBasicCPUData>();
    private List<IBasicCPUData> listAD = new ArrayList<IBasicCPUData>();
    private RecyclerView.LayoutManager mLayoutManager;
    private NativeCPUManager mCpuManager;
    /**
     * 0 means no channel was passed in; loadCpuAd sends 1022 in that case.
     */
    private int channelId = 0;

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The counter is raised before the request; onAdError lowers it again if the load
            // fails.
            pageIndex++;
            loadCpuAd(pageIndex, channelId);
        }
    };

    public AdFragment() {
    }

    /**
     * A fragment the system rebuilds through the no-argument constructor loses this value and
     * falls back to channel 0, which means 1022.
     */
    public AdFragment(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_home_ad_detail);

        AdSettings.setSupportHttps(false);

        initAdListView();

        // 请求广告
        loadCpuAd(pageIndex, channelId);
    }

    private void initAdListView() {
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        adAdapter = new AdRecycleViewAdapter(getActivity());
        adAdapter.setOnAdRecycleViewItemClickListener(new AdRecycleViewAdapter.OnADRecycleViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the inner adapter's list of every appended ad; handleClick
                // passes the click to the SDK for that item.
                IBasicCPUData currentItem = adAdapter.getDataList().get(position);
                currentItem.handleClick(view);
            }
        });

        // The wrapper adds the list library's load-more footer around adAdapter.
        recyclerViewAdapter = new LRecyclerViewAdapter(adAdapter);

        adContainer = (LRecyclerView) findViewById(
                R.id.rv_ad_floor);
        adContainer.setPullRefreshEnabled(false);
        adContainer.setOnLoadMoreListener(loadMoreListener);
        adContainer.setLayoutManager(mLayoutManager);
        adContainer.setAdapter(recyclerViewAdapter);

        // The manager is created last, so adAdapter and adContainer are already set when its
        // callbacks arrive.
        mCpuManager = new NativeCPUManager(getContext(), appid, this);
    }

    private void loadCpuAd(int pageIndex, int channelId) {
        if (isFirst) {
            initAdConfiguration();
            isFirst = false;
        }
        // For example, channelId 0 sends channel 1022, while 1001 is passed on unchanged.
        int channel = (channelId == 0 ? 1022 : channelId);

        mCpuManager.loadAd(pageIndex, channel, true);
    }

    private void initAdConfiguration() {
        CPUAdRequest.Builder builder = new CPUAdRequest.Builder();
        builder.setDownloadAppConfirmPolicy(1);
        mCpuManager.setRequestParameter(builder.build());
        // Request timeout is 5000 ms. With isFirst static, only the first manager created in the
        // process gets these settings.
        mCpuManager.setRequestTimeoutMillis(5000);
    }

    @Override
    public void onAdLoaded(List<IBasicCPUData> list) {
        // A null or empty result is ignored, and in that case refreshComplete is not called.
        if (list != null && list.size() > 0) {
            // The cast needs the SDK to return an ArrayList. nrAdList keeps only the latest page,
            // while adAdapter collects every page through addAll.
            nrAdList = (ArrayList<IBasicCPUData>) list;
            adAdapter.addAll(nrAdList);
            adAdapter.notifyDataSetChanged();
            adContainer.refreshComplete(pageIndex);
        }
    }

    @Override
    public void onAdError(String s, int i) {
        // The counter steps back so the next load-more retries the failed page, and it never drops
        // below 1. For example, if page 3 fails the counter becomes 2, and the next scroll asks
        // for 3 again.
        if (pageIndex > 1) {
            pageIndex--;
        }
        adContainer.refreshComplete(pageIndex);
    }

    @Override
    public void onNoAd(String s, int i) {
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onVideoDownloadSuccess() {
    }

    @Override
    public void onVideoDownloadFailed() {
    }

    @Override
    public void onAdStatusChanged(String s) {
        if (TextUtils.isEmpty(s) || nrAdList == null) {
            return;
        }
        int count = nrAdList.size();
        for (int i = 0; i < count; i++) {
            IBasicCPUData ad = nrAdList.get(i);
            if (ad != null && ad.isDownloadApp()) {
                if (s.equals(ad.getAppPackageName())) {
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The SDK context is exited before the fragment's own teardown runs.
        BaiduXAdSDKContext.exit();
        super.onDestroy();
    }
}
