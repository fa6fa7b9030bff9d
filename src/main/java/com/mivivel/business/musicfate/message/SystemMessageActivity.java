package com.mivivel.business.musicfate.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;

import app.core.list.ListRequester;
import app.core.business.music.message.MessageAdapter;
import app.core.business.music.message.SystemMessagePresenter;
import app.core.resource.ResourceUtil;
import app.core.util.ToastUtils;
import f.q.a.g.e_2;
import f.q.a.g.g_2;
import f.q.a.i.b;

/**
 * Paged list of system messages. The first page is requested in onCreate and later pages on
 * load-more.
 */
public class SystemMessageActivity extends BaseActivity implements ListRequester.ListCallback{

    public LRecyclerView messageView;
    public MessageAdapter messageAdapter;
    public b recyclerViewAdapter;

    public SystemMessagePresenter presenter;

    /**
     * Pull-to-refresh requests no data. After 1.5 s it only calls messageView.a with the page
     * size, so the list keeps its current items.
     */
    public g_2 refreshListener = new g_2() {
        @Override
        public void onRefresh() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 还原
                    messageView.a(presenter.getPageSize());
                }
            }, 1500);
        }
    };

    public e_2 loadMoreListener = new e_2(){
        @Override
        public void a() {
            // Takes the same route as the first load, with the result ending in onFinish.
            presenter.requestMessage((code, info) -> onFinish(code, info));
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

        messageAdapter = new MessageAdapter(this);
        recyclerViewAdapter = new b(messageAdapter);
        // Listeners and adapters are attached before initData, so the first response has a list to
        // fill.
        messageView.setOnLoadMoreListener(loadMoreListener);
        messageView.setOnRefreshListener(refreshListener);
        messageView.setAdapter(recyclerViewAdapter);
        messageView.a(ResourceUtil.getString(R.string.loading_tips), "暂时没有更多了~",
                ResourceUtil.getString(R.string.net_error_tips));
        initData();
    }

    /**
     * 加载数据
     */
    private void initData() {
        presenter = new SystemMessagePresenter(this);
        presenter.requestMessage(this);
    }

    @Override
    public void onFinish(int code, String info) {
        // Code 0 is success, and -1 shows info as a toast. Any other code is ignored.
        if (code == 0) {
            messageView.a(presenter.getPageSize());
            if (presenter.isNoMore()) {
                messageView.setNoMore(true);
            }
            else {
                messageAdapter.setMessages(presenter.getMessages());
                messageAdapter.notifyDataSetChanged();
            }
        }
        else if (code == -1) {
            ToastUtils.show(info);
        }
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }
}
