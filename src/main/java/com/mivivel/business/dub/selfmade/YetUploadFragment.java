/*
 * Shows the locally saved self-made items from SelfMadePresenter in a three-column pull-to-refresh
 * grid, or an empty-state layout when there are none. initData is the single loading path: it runs
 * from onCreate, again from every onResume, and on each pull-down refresh, and each run reads the
 * items again and rebuilds the adapter. Tapping a cell opens SelfMadeActivity with that item
 * serialized as JSON.
 */
package com.mivivel.business.dub.selfmade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.blankj.utilcode.util.GsonUtils;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.R;
import com.mivivel.base.BaseFragment;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.business.dub.selfmade.madevp.SelfMadeActivity;
import com.mivivel.helper.ResourceHelper;

import java.util.ArrayList;

public class YetUploadFragment extends BaseFragment {

    /**
     * Created lazily by the first initData call and reused afterwards, so later reloads ask the
     * same presenter.
     */
    private SelfMadePresenter presenter;

    private LRecyclerView lrvSelfMadeAnchor;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private SelfMadeAnchorAdapter adapter;
    private LinearLayout llNull;
    private ArrayList<SelfMadeItem> saveItems;

    private OnItemClickListener itemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, final int position) {
            // Null until initData has found at least one item, so clicks before that are ignored.
            if (adapter == null) {
                return;
            }
            final SelfMadeItem item = adapter.getItem(position);
            Intent intent = new Intent(getContext(), SelfMadeActivity.class);
            Bundle bundle = new Bundle();
            // The item is passed as a JSON string under "item", together with exitType 0.
            bundle.putInt("exitType", 0);
            bundle.putString("item", GsonUtils.toJson(item));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Reloads and rebinds synchronously before the refresh indicator is ended.
            initData();
            lrvSelfMadeAnchor.refreshComplete(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_yet_upload);
        initData();
    }

    private void initData() {
        if (presenter == null) {
            presenter = new SelfMadePresenter(getContext());
        }

        saveItems = presenter.getSelfMadeItems();
        // Views are looked up on every call, so this relies on setContentView having already run
        // in onCreate.
        lrvSelfMadeAnchor = (LRecyclerView) findViewById(R.id.lrv_self_made_anchor);
        llNull = (LinearLayout) findViewById(R.id.ll_data_null);
        // A null list and an empty list both lead to the empty-state branch.
        if (saveItems != null && saveItems.size() > 0) {
            llNull.setVisibility(View.GONE);
            lrvSelfMadeAnchor.setVisibility(View.VISIBLE);
            // Each non-empty load builds a fresh layout manager, adapter and wrapper, replacing
            // whatever an earlier call attached.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            lrvSelfMadeAnchor.setLayoutManager(layoutManager);
            lrvSelfMadeAnchor.setOnRefreshListener(refreshListener);

            adapter = new SelfMadeAnchorAdapter(getContext());
            recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
            recyclerViewAdapter.setOnItemClickListener(itemListener);
            lrvSelfMadeAnchor.setAdapter(recyclerViewAdapter);
            lrvSelfMadeAnchor.setFooterViewHint(ResourceHelper.getString(R.string.loading_tips),
                    ResourceHelper.getString(R.string.no_more_tips), "");
            adapter.setDataList(saveItems);
        } else {
            llNull.setVisibility(View.VISIBLE);
            lrvSelfMadeAnchor.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
}
