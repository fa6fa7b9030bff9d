/*
 * Shows the user's notice list. onCreate sets up the header and a vertical RecyclerView backed by
 * MineNewsAdapter, then asks MineNewsPresenter to fetch the notices. The presenter calls back when
 * the request ends; the callback then either hands the presenter's stored list to the adapter or
 * swaps the list area for an empty-state text and image. The presenter and adapter are created
 * before the request so the callback can use both.
 */
package com.mivivel.business.mine.minenews;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BasePresenter;

import java.util.ArrayList;

public class MineNewsActivity extends BaseActivity {

    private RecyclerView rvNews;
    private MineNewsPresenter presenter;
    private MineNewsAdapter adapter;

    /**
     * Runs when the request ends, whether it succeeded or failed; it gets no data and reads the
     * result from the presenter instead.
     */
    private BasePresenter.OnUpdateDataCallback listCallback = new BasePresenter.OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            ArrayList<MineNewsItem> news = (ArrayList<MineNewsItem>) presenter.getNewsItems();
            // Null here means no list has been stored yet, because the presenter keeps only
            // non-null parse results; an empty list still goes to the adapter, not to the empty
            // state.
            if (news != null) {
                adapter.setDataList(news);
            } else {
                TextView tvNull = (TextView)findViewById(R.id.tv_new_null);
                ImageView ivNull = (ImageView)findViewById(R.id.iv_new_null);
                ScrollView sv = (ScrollView)findViewById(R.id.sv_news);
                // Empty state: show the placeholder text and image, and remove the scroll view
                // that holds the list from the layout.
                tvNull.setVisibility(View.VISIBLE);
                ivNull.setVisibility(View.VISIBLE);
                sv.setVisibility(View.GONE);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_news);

        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.mine_news);
        setTopBackground(R.color.colorBlack);

        rvNews = (RecyclerView) findViewById(R.id.rv_news_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvNews.setLayoutManager(layoutManager);

        presenter = new MineNewsPresenter();
        adapter = new MineNewsAdapter(this);
        rvNews.setAdapter(adapter);
        // The request is sent last, after the adapter is attached, so the callback always finds a
        // set-up list.
        presenter.requestMineNews(listCallback);
    }

    @Override
    protected void onLeftClick(View view) {
        // The header's left button closes this screen.
        finish();
    }

}
