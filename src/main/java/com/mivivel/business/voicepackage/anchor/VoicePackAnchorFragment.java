/*
 * Shows one voice-package category's anchors in a three-column grid with pull-to-refresh and
 * load-more. onCreate wraps the adapter in LRecyclerViewAdapter and, when a category is present,
 * builds the presenter and loads the first page. The listeners then hand presenter.getList() back
 * to the adapter after each load. Tapping a locked anchor while ads are on opens NeedVipDialog,
 * whose ad path starts the unlock-ad activity with request code 555. onActivityResult answers that
 * code with another dialog, and onResume re-reads unlock status so newly unlocked cards lose their
 * overlay. Any other tap opens the detail page with the item serialized as JSON.
 */
package com.mivivel.business.voicepackage.anchor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.R;
import com.mivivel.base.BaseFragment;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.effects.VoiceEffectsAdActivity;
import com.mivivel.business.voicepackage.VoicePackageCategoryItem;
import com.mivivel.business.voicepackage.detail.VoicePackDetailActivity;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.utils.AnalysisReportUtil;

public class VoicePackAnchorFragment extends BaseFragment {

    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private VoicePackAnchorAdapter adapter;
    private VoicePackAnchorPresenter presenter;

    /**
     * Holds the list size after the previous load-more. When a load-more leaves the size
     * unchanged, the grid is told there is nothing more.
     */
    private int nowCount = 0;

    private VoicePackageCategoryItem categoryItem;
    /**
     * With the no-argument constructor and no arguments, categoryItem stays null, so no presenter
     * is built; refresh and load-more are then turned off and item clicks are ignored.
     */
    public VoicePackAnchorFragment() {}

    public VoicePackAnchorFragment(VoicePackageCategoryItem categoryItem) {
        this.categoryItem = categoryItem;
        // Kept in the arguments too, so a page that the system makes again keeps its category.
        Bundle arguments = new Bundle();
        arguments.putSerializable("categoryItem", categoryItem);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument copy replaces whatever the constructor set. After the system recreates
            // the fragment through the no-argument constructor, the arguments are the only place
            // the category survives.
            categoryItem = (VoicePackageCategoryItem) getArguments().getSerializable("categoryItem");
        }
        setContentView(R.layout.fragment_package_anchor);
        lRecyclerView = (LRecyclerView) findViewById(R.id.lrv_anchor);

        adapter = new VoicePackAnchorAdapter(getContext());
        // Three cards per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        lRecyclerView.setLayoutManager(layoutManager);

        /**
         * 设置刷新Listener
         */
        lRecyclerView.setOnRefreshListener(refreshListener);
        /**
         * 设置加载更多Listener
         */
        lRecyclerView.setOnLoadMoreListener(loadMoreListener);

        /**
         * 使用LRecyclerViewAdapter,跟使用普通的Adapter一样使用
         */
        recyclerViewAdapter = new LRecyclerViewAdapter(adapter);

        /**
         * 设置Item点击事件,因为已经在recyclerViewAdapter中包装了一层,所有事件是从recyclerViewAdapter中出来.
         */
        recyclerViewAdapter.setOnItemClickListener(itemClickListener);

        lRecyclerView.setAdapter(recyclerViewAdapter);
        // Footer texts for the loading, end-of-list and network-error states.
        lRecyclerView.setFooterViewHint("正在加载中", "我也是有底线的~", "网络错误");

        if (categoryItem != null) {
            presenter = new VoicePackAnchorPresenter(getContext(), categoryItem);
            // Loads page 0. The callback runs on success, on failure and at the end of the list,
            // so the adapter is refreshed in every one of those cases.
            presenter.request(() -> adapter.setDataList(presenter.getList()));
        } else {
            // Both listeners call the presenter without a null check, so refresh and load-more
            // must stay off when no presenter exists.
            lRecyclerView.setPullRefreshEnabled(false);
            lRecyclerView.setLoadMoreEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back from the unlock-ad activity, which records the anchor in AccountManager on
        // reward, this recomputes isUnlocked on the held items before the grid is redrawn.
        if (presenter != null) {
            presenter.updateUnlockedStatus();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("effects", "onActivityResult request:" + requestCode + ", resultCode:" + resultCode + "\n");
        // 555 is the request code used when the item click starts the unlock-ad activity. Any
        // result code from it shows the dialog again, and this time the ad button opens the
        // effects ad page without waiting for a result.
        if (requestCode == 555) {
            NeedVipDialog dialog = new NeedVipDialog(getActivity(), "2008003", "语音包点击去解锁按钮次数");
            dialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {
                @Override
                public void onClickAd(Activity activity) {
                    AnalysisReportUtil.postEvent("2008005", "语音包弹窗点击完成1/2继续观看按钮");
                    Intent intent = new Intent(activity, VoiceEffectsAdActivity.class);
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        /**
         * @param view 点击的view
         * @param position 点击的view对应adapter中的position
         */
        @Override
        public void onItemClick(View view, int position) {
            if (presenter == null) {
                return;
            }
            AnalysisReportUtil.postEvent("2008006", "点击单个语音包次数");
            // The position indexes the presenter's list directly; it is the same list the adapter
            // was given.
            VoicePackAnchorItem anchorItem = presenter.getAnchorItem(position);
            // This is the same test the adapter uses for the overlay, so a card showing the lock
            // opens the dialog and every other card goes straight to the detail page.
            if (!anchorItem.isUnlocked && AdManager.getInstance().isNeedShowAD()) {
                AnalysisReportUtil.postEvent("2008002", "点击语音包弹出解锁会员弹窗");
                NeedVipDialog dialog = new NeedVipDialog(getActivity(), "2008003", "语音包点击去解锁按钮次数");
                dialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {
                    @Override
                    public void onClickAd(Activity activity) {
                        AnalysisReportUtil.postEvent("2008004", "语音包弹窗点击免费领取会员按钮");
                        Intent intent = new Intent(activity, VoicePackageAnchorUnlockedAdActivity.class);
                        // The unlock activity reads this "id" extra and adds it to the unlocked
                        // set once the reward is verified.
                        intent.putExtra("id", anchorItem.id);
                        startActivityForResult(intent, 555, new Bundle());
                    }
                });
                dialog.show();
            } else {
                startDetailActivity(anchorItem);
            }
        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The pages loaded so far stay in the list; the pull only ends.
            presenter.lastPage(() -> {
                adapter.setDataList(presenter.getList());
                lRecyclerView.refreshComplete(presenter.getPageIndex());
            });
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        /**
         * 上拉加载更多
         */
        @Override
        public void onLoadMore() {
            // nextPage raises the page index before requesting. Once the presenter has seen an
            // empty page, it calls back at once without any network call.
            presenter.nextPage(() -> {
                adapter.setDataList(presenter.getList());
                lRecyclerView.refreshComplete(presenter.getPageIndex());
                // Worked example: after a first page of 30 items nowCount is still 0. A load-more
                // that adds nothing gives 30 ≠ 0, so it only sets nowCount to 30. The next empty
                // load then finds 30 == 30 and sets no-more.
                if (nowCount == presenter.getList().size()) {
                    lRecyclerView.setNoMore(true);
                }
                nowCount = presenter.getList().size();
            });
        }
    };

    private void startDetailActivity(VoicePackAnchorItem anchorItem) {
        Intent intent = new Intent(getActivity(), VoicePackDetailActivity.class);
        Bundle b = new Bundle();
        // fastjson writes the annotated fields under their JSONField names (Id, ImgUrl, Title, and
        // so on), so the detail page receives the server's key names.
        b.putString("item", JSON.toJSONString(anchorItem));
        intent.putExtras(b);
        startActivity(intent);
    }
}
