/*
 * Shows the favourited anchor packages in a list, plus a count of favourited voice details, both
 * read from FavoriteManager's stored sets. onCreate finds the views and sets the click listeners.
 * onResume rebuilds the list adapter and refreshes the count, so changes made while another screen
 * was in front show up when the user comes back. Tapping a row opens VoicePackDetailActivity with
 * that row's item as JSON. The expandable header hides or shows the list, and the voice row opens
 * PackageVoiceActivity.
 */
package com.mivivel.business.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.favorite.packagevoice.PackageVoiceActivity;
import com.mivivel.business.voicepackage.detail.VoicePackDetailActivity;

public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

    private ListView lvFavoritePackage;
    private FavoriteAdapter adapter;

    private View viewDivider;

    private RelativeLayout rlExpandable,rlFavoriteVoice;
    private ImageView ivExpand;
    /**
     * True means the next header tap collapses the list; false means it expands it.
     */
    private static boolean isExpandable = true; //定义为静态 否则每次重新进入Activity都会重置

    private TextView tvFavoriteDetailSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite);

        setLeftButton(R.drawable.nav_back);

        setTopTitle(R.string.home_tab_title_04);


        viewDivider = (View) findViewById(R.id.view_divider);

        lvFavoritePackage = (ListView) findViewById(R.id.lv_favorite_package);
        // The adapter is built from the stored anchor list here and built again in onResume, which
        // the lifecycle always runs after onCreate.
        adapter = new FavoriteAdapter(FavoriteManager.getAnchorItemList(),R.layout.item_favorite_package);
        lvFavoritePackage.setAdapter(adapter);
        lvFavoritePackage.setOnItemClickListener(this);

        // The divider is hidden only by this check and by a collapse; onResume does not look at
        // the count again.
        if(adapter.getCount() == 0) {
            viewDivider.setVisibility(View.GONE);
        }

        tvFavoriteDetailSize = (TextView) findViewById(R.id.tv_favorite_detail_size);
        setFavoriteVoiceCount();

        ivExpand = (ImageView) findViewById(R.id.iv_package_expand);

        rlExpandable = (RelativeLayout) findViewById(R.id.rl_expandable);
        rlExpandable.setOnClickListener(this);
        rlFavoriteVoice = (RelativeLayout) findViewById(R.id.rl_favorite_voice);
        rlFavoriteVoice.setOnClickListener(this);



    }

    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }

    /**
     * Puts the number of stored detail favourites into the format string; a key never written
     * gives null, which counts as 0.
     */
    private void setFavoriteVoiceCount() {
        int detailSize = 0;
        if(FavoriteManager.getDetailItemList() != null) {
            detailSize = FavoriteManager.getDetailItemList().size();
        }
        tvFavoriteDetailSize.setText(String.format(StringUtils.getString(R.string.favorite_voice_count),detailSize));

    }

    @Override
    protected void onResume() {
        super.onResume();

        setFavoriteVoiceCount();


        // A new adapter over a freshly read list picks up favourites added or removed elsewhere;
        // it is notified first and then handed to the list view.
        adapter = new FavoriteAdapter(FavoriteManager.getAnchorItemList(),R.layout.item_favorite_package);
        adapter.notifyDataSetChanged();
        lvFavoritePackage.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        Intent mIntent = new Intent(this, VoicePackDetailActivity.class);
        Bundle mBundle = new Bundle();
        // The tapped row's VoicePackAnchorItem is passed as a fastjson string under the key
        // "item", so the opened screen must read that key and parse it back.
        mBundle.putString("item", JSON.toJSONString(adapter.getItem(position)));
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.rl_expandable:
                // Collapsing hides both the list and the divider and swaps the arrow drawable,
                // expanding shows them again, and only then is the shared flag flipped.
                if(isExpandable) {
                    lvFavoritePackage.setVisibility(View.GONE);

                    viewDivider.setVisibility(View.GONE);
                    ivExpand.setBackgroundResource(R.drawable.favorite_package_no_expand);
                } else {
                    lvFavoritePackage.setVisibility(View.VISIBLE);
                    viewDivider.setVisibility(View.VISIBLE);
                    ivExpand.setBackgroundResource(R.drawable.favorite_package_expand);
                }
                isExpandable = !isExpandable;
                break;
            case R.id.rl_favorite_voice:
                // The count in this row is refreshed by onResume when the user returns from the
                // opened screen.
                Intent intent = new Intent(this, PackageVoiceActivity.class);
                startActivity(intent);

                break;
        }
    }
}
