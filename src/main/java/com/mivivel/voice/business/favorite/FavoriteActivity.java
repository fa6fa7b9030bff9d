/*
 * Shows the saved anchor favorites in a collapsible list and a count of saved detail favorites,
 * both read from FavoriteManager. Tapping a list row opens VoicePackDetailActivity with that row's
 * item serialized as JSON under the "item" extra. Tapping the voice row opens
 * PackageVoiceActivity. onResume reads both stores again, so changes made on those screens appear
 * when the user comes back.
 */
package com.mivivel.voice.business.favorite;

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
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.favorite.packagevoice.PackageVoiceActivity;
import com.mivivel.voice.business.voicepackage.detail.VoicePackDetailActivity;

public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView lvFavoritePackage;
    private FavoriteAdapter adapter;
    private RelativeLayout rlFavoriteVoice;
    private RelativeLayout rlExpandable;
    private ImageView ivExpand;
    /**
     * Because the field is static, every instance shares the collapsed or expanded state, and the
     * state survives leaving and reopening this screen. True means the list is currently shown, so
     * the next tap hides it.
     */
    private static boolean isExpandable = true;
    private TextView tvFavoriteDetailSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateStatusBarWithLightMode();
        setContentView(R.layout.activity_favorite);

        setLeftButton(R.drawable.nav_back);
        setTopTitle("我的收藏");

        lvFavoritePackage = findViewById(R.id.lv_favorite_package);
        // The rows come from the anchor preference store, already sorted by serial.
        adapter = new FavoriteAdapter(FavoriteManager.getAnchorItemList(), R.layout.item_favorite_package);
        lvFavoritePackage.setAdapter(adapter);
        lvFavoritePackage.setOnItemClickListener(this);

        tvFavoriteDetailSize = findViewById(R.id.tv_favorite_detail_size);
        setFavoriteVoiceCount();
        ivExpand = findViewById(R.id.iv_package_expand);
        rlExpandable = findViewById(R.id.rl_expandable);
        rlExpandable.setOnClickListener(this);
        rlFavoriteVoice = findViewById(R.id.rl_favorite_voice);
        rlFavoriteVoice.setOnClickListener(this);
    }

    @Override
    protected void onLeftClick(View view) {
        super.onLeftClick(view);
        dismiss();
    }

    /**
     * Fills the count label from the detail store. It shows 0 when getDetailItemList returns null,
     * which happens when nothing was ever saved.
     */
    private void setFavoriteVoiceCount() {
        int size = 0;
        if (FavoriteManager.getDetailItemList() != null) {
            size = FavoriteManager.getDetailItemList().size();
        }

        tvFavoriteDetailSize.setText(String.format(StringUtils.getString(R.string.favorite_voice_count), size));
    }

    @Override
    protected void onResume() {
        super.onResume();

        setFavoriteVoiceCount();

        // The stored list may have changed while another screen was on top, so a new adapter is
        // built from a fresh read instead of reusing the old one. Setting it on the ListView is
        // what redraws the rows.
        adapter = new FavoriteAdapter(FavoriteManager.getAnchorItemList(), R.layout.item_favorite_package);
        adapter.notifyDataSetChanged();
        lvFavoritePackage.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(FavoriteActivity.this, VoicePackDetailActivity.class);
        Bundle bundle = new Bundle();
        // The detail screen receives the anchor item only as a JSON string, so any field it reads
        // must survive fastjson serialization.
        bundle.putString("item", JSON.toJSONString(adapter.getItem(position)));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_expandable:
                // Hides or shows the list and swaps the arrow drawable to match, then flips the
                // shared flag so the next tap does the opposite.
                if (isExpandable) {
                    lvFavoritePackage.setVisibility(View.GONE);
                    ivExpand.setBackgroundResource(R.drawable.favorite_package_no_expand);
                } else {
                    lvFavoritePackage.setVisibility(View.VISIBLE);
                    ivExpand.setBackgroundResource(R.drawable.favorite_package_expand);
                }
                isExpandable = !isExpandable;
                break;
            case R.id.rl_favorite_voice:
                Intent packageVoiceIntent = new Intent(FavoriteActivity.this, PackageVoiceActivity.class);
                startActivity(packageVoiceIntent);
                break;
        }
    }
}
