package com.mivivel.business.dub.customized.wantcustoized;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.dub.DubOrderAdapter;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.business.dub.customized.CustomizedPresenter;
import com.mivivel.utils.DeviceUtils;
import com.mivivel.utils.TextViewUtil;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;

/**
 * The orders the user published for others to dub, and the form for a new one: a cover, a name
 * and the wanted lines, one a line; its requirement and price are asked next, on
 * PublishCustomizedActivity.
 */
public class WantCustomizedActivity extends BaseActivity {

    /**
     * publish-list Type of the user's own orders.
     */
    public static final int TYPE_MINE = 2;
    private static final int CHOOSE_COVER = 329;
    private static final int PUBLISH = 1703;

    private final CustomizedPresenter presenter = new CustomizedPresenter();
    private DubOrderAdapter adapter;
    private ImageView ivCover;
    private EditText etName;
    private EditText etLines;
    private String coverUri;
    // Kept when the publish screen comes back because the name is taken, to be asked again.
    private String require;
    private String price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_customized);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.want_customized);
        ivCover = findViewById(R.id.iv_want_customized_cover);
        etName = findViewById(R.id.et_want_customized_name);
        etLines = findViewById(R.id.et_want_customized_lines);
        ivCover.setOnClickListener(v -> DeviceUtils.openAlbum(this, CHOOSE_COVER));
        findViewById(R.id.tv_want_customized_publish).setOnClickListener(v -> {
            if (!TextViewUtil.isFastDoubleClick()) {
                publish();
            }
        });
        RecyclerView list = findViewById(R.id.rv_want_customized);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DubOrderAdapter(this, DubOrderAdapter.DUB_CUSTOMIZED);
        adapter.setAcceptListListener(vpId -> {
            Intent intent = new Intent(this, ApplyOrderListActivity.class);
            intent.putExtra("vpId", vpId);
            startActivity(intent);
        });
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.requestOrderList(TYPE_MINE, () -> adapter.setmList(presenter.getDubOrderItems()));
    }

    private void publish() {
        DubOrderItem item = new DubOrderItem();
        item.orderVoicePackage = etName.getText().toString().trim();
        item.orderImgUrl = coverUri;
        item.orderRequire = require;
        item.orderPrice = price;
        item.voiceTitleItems = new ArrayList<>();
        for (String line : etLines.getText().toString().split("\n")) {
            if (!line.trim().isEmpty()) {
                WantCustomizedVoiceItem voice = new WantCustomizedVoiceItem();
                voice.title = line.trim();
                item.voiceTitleItems.add(voice);
            }
        }
        if (item.orderVoicePackage.isEmpty() || coverUri == null || item.voiceTitleItems.isEmpty()) {
            ToastUtil.show(StringUtils.getString(R.string.want_customized_form_null));
            return;
        }
        Intent intent = new Intent(this, PublishCustomizedActivity.class);
        intent.putExtra("item", GsonUtils.toJson(item));
        startActivityForResult(intent, PUBLISH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_COVER && data != null && data.getData() != null) {
            coverUri = data.getData().toString();
            ivCover.setImageBitmap(DeviceUtils.getAlbumPic(this, data.getData()));
        } else if (requestCode == PUBLISH && data != null) {
            require = data.getStringExtra("require");
            price = data.getStringExtra("price");
        }
    }

    @Override
    protected void onLeftClick(View v) {
        dismiss();
    }
}
