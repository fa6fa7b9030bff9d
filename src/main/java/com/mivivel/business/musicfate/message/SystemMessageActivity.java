/*
 * Shows the notice list in a pull-to-refresh view. MineNewsAdapter is wrapped in an
 * LRecyclerViewAdapter that is set on the LRecyclerView, and a MineNewsPresenter fetches notices
 * and reports back through onFinish. onFinish closes the refresh or load state, replaces the
 * adapter's whole list with the presenter's items and marks the list as having no more. The views
 * and adapter are set up before initData starts the request, since onFinish uses both.
 */
package com.mivivel.business.musicfate.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.mine.minenews.MineNewsAdapter;
import com.mivivel.business.mine.minenews.MineNewsPresenter;
import com.mivivel.helper.ResourceHelper;

/**
 * List of system messages: the account's notices. They are requested in onCreate and again on
 * load-more; they come whole, not in pages.
 */
public class SystemMessageActivity extends BaseActivity implements BasePresenter.OnUpdateDataCallback {

    public LRecyclerView messageView;
    public MineNewsAdapter messageAdapter;
    public LRecyclerViewAdapter recyclerViewAdapter;

    public MineNewsPresenter presenter;

    /**
     * Pull-to-refresh requests no data. After 1.5 s it only ends the refresh, so the list keeps
     * its current items.
     */
    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 还原
                    messageView.refreshComplete(messageAdapter.getItemCount());
                }
            }, 1500);
        }
    };

    /**
     * onFinish replaces the list rather than appending to it, so a repeated full request does not
     * duplicate items.
     */
    public OnLoadMoreListener loadMoreListener = new OnLoadMoreListener(){
        @Override
        public void onLoadMore() {
            presenter.requestMineNews(SystemMessageActivity.this);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle("系统消息");
        LinearLayoutManager manager = new LinearLayoutManager(this);
        messageView = (LRecyclerView) findViewById(R.id.lrv_message_list);
        messageView.setLayoutManager(manager);

        messageAdapter = new MineNewsAdapter(this);
        recyclerViewAdapter = new LRecyclerViewAdapter(messageAdapter);
        messageView.setOnLoadMoreListener(loadMoreListener);
        messageView.setOnRefreshListener(refreshListener);
        messageView.setAdapter(recyclerViewAdapter);
        // The three texts are for loading, no more and network error; the middle one appears after
        // onFinish calls setNoMore(true).
        messageView.setFooterViewHint(ResourceHelper.getString(R.string.loading_tips), "暂时没有更多了~",
                ResourceHelper.getString(R.string.net_error_tips));
        initData();
    }

    /**
     * 加载数据
     */
    private void initData() {
        presenter = new MineNewsPresenter();
        presenter.requestMineNews(this);
    }

    @Override
    public void onFinish() {
        // A failed request leaves no notices (null) and the list as it was.
        messageView.refreshComplete(messageAdapter.getItemCount());
        if (presenter.getNewsItems() != null) {
            messageAdapter.setDataList(presenter.getNewsItems());
        }
        // Runs after every request, including a failed one, so the footer always ends on the
        // no-more text.
        messageView.setNoMore(true);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }
}
