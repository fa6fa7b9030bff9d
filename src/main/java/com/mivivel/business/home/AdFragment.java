/*
 * Shows one channel's feed of native content items in a list that loads more as it is scrolled.
 * onCreate reads the channel from the arguments, builds the list and the NativeCPUManager, then
 * asks for page 1. Reaching the end of the list raises pageIndex and asks for the next page.
 * Results come back through the CPUAdListener callbacks: onAdLoaded appends the batch to the
 * adapter, while onAdError and onNoAd step pageIndex back so the same page is asked for again.
 * Both paths end the list's loading state, and a tap on a row goes to that item's handleClick.
 */
package com.mivivel.business.home;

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
import com.mivivel.R;
import com.mivivel.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AdFragment extends BaseFragment implements NativeCPUManager.CPUAdListener {

    private static final String TAG = "AdFragment";
    private AdRecycleViewAdapter adAdapter;
    private NativeCPUManager mCpuManager;
    private static final String appid = "YOUR_APP_ID";// 百度联盟媒体ID
    /**
     * Holds only the most recent batch, because onAdLoaded replaces it rather than appending;
     * onAdStatusChanged scans this list.
     */
    private ArrayList<IBasicCPUData> nrAdList = new ArrayList<IBasicCPUData>();
    /**
     * Static, so it is shared by every AdFragment: only the first load in the process, from
     * whichever tab makes it, calls initAdConfiguration.
     */
    private static boolean isFirst = true;
    private List<IBasicCPUData> listAD = new ArrayList<IBasicCPUData>();
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Each channel tab counts its own pages from 1.
     */
    private int pageIndex = 1;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private LRecyclerView adContainer;
    /**
     * 0 means no channel was given; loadCpuAd sends 0 as the default channel 1022.
     */
    private int channelId = 0;

    public AdFragment() {
    }

    public AdFragment(int channelId) {
        this.channelId = channelId;
        // Kept in the arguments too, so a fragment that the system makes again keeps its channel.
        Bundle arguments = new Bundle();
        arguments.putInt("channelId", channelId);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home_ad_detail);
        // Without arguments, channelId keeps its field value, which is 0 for the no-arg
        // constructor, so the default channel is loaded.
        if (getArguments() != null) {
            channelId = getArguments().getInt("channelId");
        }

        AdSettings.setSupportHttps(true);//设置是否请求https
        // Must run before loadCpuAd, because it creates mCpuManager, which loadCpuAd and
        // initAdConfiguration both use.
        initAdListView();
        loadCpuAd(pageIndex, channelId);
    }

    private void initAdListView() {

        //创建默认的线性LayoutManager
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        adAdapter = new AdRecycleViewAdapter(getActivity());

        adAdapter.setOnAdRecycleViewItemClickListener(new AdRecycleViewAdapter.OnADRecycleViewItemClickListener(){
            @Override
            public void onItemClick(View v, int position) {
                // position is the one bindView captured for the row, so this is the item that was
                // drawn there.
                IBasicCPUData nrAd = adAdapter.getDataList().get(position);
                nrAd.handleClick(v);
            }
        });

        //为我们的列表绑定对应的Adapter
        recyclerViewAdapter = new LRecyclerViewAdapter(adAdapter);

        adContainer = (LRecyclerView) findViewById(R.id.rv_ad_floor);
        //关闭上拉刷新
        adContainer.setPullRefreshEnabled(false);
        //设置更多事件监听
        adContainer.setOnLoadMoreListener(loadMoreListener);
        adContainer.setLayoutManager(mLayoutManager);
        adContainer.setAdapter(recyclerViewAdapter);

        // Passing this makes the fragment receive every load result through the CPUAdListener
        // methods below.
        mCpuManager = new NativeCPUManager(getContext(), appid, this);
    }

    /**
     * The channelId parameter shadows the field, so replacing 0 with 1022 changes only this call:
     * channel 0 requests 1022, and 1001 is passed through unchanged.
     */
    private void loadCpuAd(int pageIndex, int channelId) {
        if (isFirst) {
            initAdConfiguration();
            isFirst = false;
        }
        // 未指定频道时使用默认频道
        if (channelId == 0) {
            channelId = 1022;
        }
        // Answers later through onAdLoaded, onAdError or onNoAd.
        mCpuManager.loadAd(pageIndex, channelId, true);
    }
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Raised before the request and lowered again by onAdError on failure: if page 3
            // fails, pageIndex goes back to 2, so the next scroll asks for page 3 again.
            pageIndex++;
            loadCpuAd(pageIndex, channelId);
        }
    };

    private void initAdConfiguration() {
        CPUAdRequest.Builder builder = new CPUAdRequest.Builder();

        // 指定下载类应用的确认提示形式
        builder.setDownloadAppConfirmPolicy(1);

        // loadCpuAd calls this before its first loadAd, so the first request already carries these
        // parameters.
        mCpuManager.setRequestParameter(builder.build());
        // 设置网络访问超时时间
        mCpuManager.setRequestTimeoutMillis(5000);
    }

    @Override
    public void onAdLoaded(List<IBasicCPUData> list) {
        // A null or empty batch is handled as a failure, through onNoAd and then onAdError, so
        // pageIndex is also stepped back.
        if (list == null || list.size() <= 0) {
            onNoAd("", 0);
            return;
        }
        nrAdList = (ArrayList<IBasicCPUData>) list;
        // The adapter keeps its own list, so earlier pages stay on screen while nrAdList holds
        // only this batch.
        adAdapter.addAll(nrAdList);
        adAdapter.notifyDataSetChanged();
        // The page index is passed as the number of items loaded in this batch.
        adContainer.refreshComplete(pageIndex);
    }

    @Override
    public void onAdError(String s, int i) {
        // pageIndex never drops below 1: a failed first page leaves it at 1.
        if (pageIndex > 1) {
            pageIndex--;
        }
        // Called on the failure path too, so the list leaves its loading state whatever the
        // result.
        adContainer.refreshComplete(pageIndex);
    }

    /**
     * A page without ads ends its load as a failed one does.
     */
    @Override
    public void onNoAd(String s, int i) {
        onAdError(s, i);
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
    public void onAdStatusChanged(String appPackageName) {
        if (TextUtils.isEmpty(appPackageName)) {
            return;
        }
        if (nrAdList != null) {
            final int size = nrAdList.size();
            for (int i = 0; i < size; i++) {
                IBasicCPUData nrAd = nrAdList.get(i);
                if (nrAd != null && nrAd.isDownloadApp()) {
                    if (appPackageName.equals(nrAd.getAppPackageName())) {
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // 释放百度广告SDK资源
        BaiduXAdSDKContext.exit();
        super.onDestroy();
    }
}
