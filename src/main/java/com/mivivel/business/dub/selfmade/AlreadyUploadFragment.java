/*
 * Shows the already-uploaded self-made items in a three-column pull-to-refresh grid that pages
 * through a SelfMadePresenter. onResume calls initData, which binds the views, wires the refresh,
 * load-more and click listeners, and then asks the presenter for the first batch. Every presenter
 * callback reads the presenter's whole item list back and pushes it into the adapter, so the
 * presenter holds the data and the fragment mirrors it. judgeItems switches between the grid and
 * the empty-state layout, and nowCount lets load-more notice when a page added nothing.
 */
package com.mivivel.business.dub.selfmade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.blankj.utilcode.util.StringUtils;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.R;
import com.mivivel.base.BaseFragment;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.business.dub.selfmade.madevp.SelfMadeActivity;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;

public class AlreadyUploadFragment extends BaseFragment {
    private LRecyclerView lrvSelfMadeAnchor;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private UploadedAnchorAdapter adapter;
    private LinearLayout llNull;
    private SelfMadePresenter presenter;
    /**
     * Item total seen after the previous load-more, compared with the new total to detect the end
     * of paging. It is set only in the load-more callback, so it starts at 0.
     */
    private int nowCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_yet_upload);
    }

    private void initData() {
        // Kept across calls, so a repeated initData after an empty first result reuses the same
        // presenter and whatever page state it holds.
        if (presenter == null) {
            presenter = new SelfMadePresenter(getContext());
        }
        lrvSelfMadeAnchor = findViewById(R.id.lrv_self_made_anchor);
        llNull = findViewById(R.id.ll_data_null);
        adapter = new UploadedAnchorAdapter(getContext());
        recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        lrvSelfMadeAnchor.setLayoutManager(layoutManager);
        lrvSelfMadeAnchor.setOnRefreshListener(refreshListener);
        lrvSelfMadeAnchor.setOnLoadMoreListener(loadMoreListener);
        recyclerViewAdapter.setOnItemClickListener(itemListener);
        lrvSelfMadeAnchor.setAdapter(recyclerViewAdapter);
        // Footer texts for the loading, no-more and network-error states, in that order.
        lrvSelfMadeAnchor.setFooterViewHint(ResourceHelper.getString(R.string.loading_tips), ResourceHelper.getString(R.string.no_more_tips), ResourceHelper.getString(R.string.net_error_tips));
        presenter.requestAlreadyUpload(new BasePresenter.OnUpdateDataCallback() {
            @Override
            public void onFinish() {
                // The cast requires the presenter to return an ArrayList; any other List type
                // would throw ClassCastException here.
                ArrayList<SelfMadeItem> items = (ArrayList<SelfMadeItem>) presenter.getAlreadyUploadItems();
                judgeItems(items);
            }
        });
    }

    /**
     * Null or empty input shows the empty-state layout and hides the grid but leaves the adapter's
     * old data as it was; a non-empty list replaces the adapter data and redraws it.
     */
    private void judgeItems(ArrayList<SelfMadeItem> items) {
        if (items != null && items.size() > 0) {
            llNull.setVisibility(View.GONE);
            lrvSelfMadeAnchor.setVisibility(View.VISIBLE);
            adapter.setDataList(items);
            recyclerViewAdapter.notifyDataSetChanged();
        } else {
            llNull.setVisibility(View.VISIBLE);
            lrvSelfMadeAnchor.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the first time and again only when nothing has been shown yet, for example after
        // an empty first result, so a filled list keeps its scroll and pages (loading from
        // onCreate as well would list the first page twice).
        if (adapter == null || adapter.getItemCount() == 0) {
            initData();
        }
    }

    private OnItemClickListener itemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Returns when a click arrives before initData has created the adapter.
            if (adapter == null) return;
            SelfMadeItem item = adapter.getItem(position);
            // Items with status 0 or 2 only show a toast. Every other status opens
            // SelfMadeActivity with the item's id, title, category and picture path, and an
            // exitType of 1.
            if (item.status == 0 || item.status == 2) {
                ToastUtil.show(StringUtils.getString(R.string.toast_status_no_detail));
            } else {
                Intent intent = new Intent(getContext(), SelfMadeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("exitType", 1);
                bundle.putInt("vpid", item.id);
                bundle.putString("vpName", item.title);
                bundle.putInt("categoryId", item.categoryId);
                bundle.putString("picPath", item.picPath);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // After lastPage completes, the list is read again and passed through judgeItems, so a
            // refresh that returns nothing switches to the empty layout. refreshComplete then
            // receives the presenter's page index.
            presenter.lastPage(() -> {
                ArrayList<SelfMadeItem> items = (ArrayList<SelfMadeItem>) presenter.getAlreadyUploadItems();
                judgeItems(items);
                lrvSelfMadeAnchor.refreshComplete(presenter.getPageIndex());
            });
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            presenter.nextPage(() -> {
                adapter.setDataList((ArrayList<SelfMadeItem>) presenter.getAlreadyUploadItems());
                lrvSelfMadeAnchor.refreshComplete(presenter.getPageIndex());
                // An unchanged total after nextPage marks the end of paging. For example, a
                // nowCount of 20 with still 20 items sets no-more, while 20 growing to 40 only
                // records 40.
                if (nowCount == presenter.getAlreadyUploadItems().size()) {
                    lrvSelfMadeAnchor.setNoMore(true);
                }
                nowCount = presenter.getAlreadyUploadItems().size();
            });
        }
    };
}
