/*
 * Shows the help screen as a list of four tutorial entries, each with a title and a picture that
 * fold open or shut when tapped. A tap flips the entry's isContentShow flag, shows or hides the
 * row's content and turns its arrow by 180 degrees. TutorialAdapter draws the same state whenever
 * a row is bound.
 */
package com.mivivel.business.tutorial;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;

/**
 * @description 帮助页面
 */
public class TutorialActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView tutorialList;
    private TutorialAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.mine_tutorial);

        // All entries start closed, so every row begins with its content hidden and the arrow
        // unrotated.
        adapter = new TutorialAdapter(R.layout.item_tutorial);
        adapter.add(new TutorialItem(R.string.mine_tutorial_float_permission,R.drawable.mine_tutorial_float_permission, false));
        adapter.add(new TutorialItem(R.string.mine_tutorial_recode, R.drawable.mine_tutorial_recode, false));
        adapter.add(new TutorialItem(R.string.mine_tutorial_float_recode, R.drawable.mine_tutorial_float_recode, false));
        adapter.add(new TutorialItem(R.string.mine_tutorial_recode_send, R.drawable.mine_tutorila_recode_send, false));

        tutorialList = findViewById(R.id.lv_tutorial_list);
        tutorialList.setDividerHeight(0);
        tutorialList.setAdapter(adapter);
        tutorialList.setOnItemClickListener(this);
    }

    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Tracker.onItemClick(adapterView, view, i, l);
        // The flag is stored on the item as well as applied to the view, so a rebound row shows
        // the same open state.
        TutorialItem item = adapter.getItem(i);

        float angle = 0;
        if (item.isContentShow()) {
            item.setContentShow(false);
            View content = view.findViewById(R.id.ll_item_tutorial_content);
            content.setVisibility(View.GONE);
            angle = 0;
        } else {
            item.setContentShow(true);
            View content = view.findViewById(R.id.ll_item_tutorial_content);
            content.setVisibility(View.VISIBLE);
            angle = 180;
        }

        // The arrow gets a fresh matrix rotated about its pivot, 0 degrees when closed and 180
        // when open, so rotations do not add up across taps.
        Matrix matrix = new Matrix();
        ImageView arrow = view.findViewById(R.id.ib_item_tutorial_open);
        arrow.setScaleType(ImageView.ScaleType.MATRIX);
        matrix.postRotate(angle, arrow.getPivotX(), arrow.getPivotY());
        arrow.setImageMatrix(matrix);
    }
}
