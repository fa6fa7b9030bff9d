/*
 * Shows one full-screen tutorial picture as the background of a single image view, chosen from the
 * launching Intent's extras. When "isDub" is true, the picture comes from a UsingTutorialItem sent
 * as JSON under "item". Otherwise the "position" sent by the tutorial list picks a drawable
 * through a fixed switch. With no extras at all, the image stays empty.
 */
package com.mivivel.business.usingtutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;

public class UsingTutorialDetailActivity extends BaseActivity {

    private ImageView ivUsingTutorialDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_tutorial_detail);

        updateStatusBarWithLightMode();

        ivUsingTutorialDetail = (ImageView) findViewById(R.id.iv_using_tutorial_detail);

        setLeftButton(R.drawable.nav_back);
        setTopTitle("使用教程");

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getBoolean returns false when the key is absent, so the tutorial list, which sends only
        // "position", falls through to the else branch.
        if (bundle != null && bundle.getBoolean("isDub")) {
            // The dub screens send the tutorial picture itself, as a JSON item.
            UsingTutorialItem item = JSON.parseObject(bundle.getString("item"), UsingTutorialItem.class);
            ivUsingTutorialDetail.setBackgroundResource(item.getDrawableRes());
        } else if (bundle != null) {
            // getInt returns 0 when "position" is missing, so a bundle without it shows the first
            // picture.
            int position = bundle.getInt("position");
            // Positions map to drawables out of numeric order: 3 shows _07, 4 shows _06, 5 shows
            // _04 and 6 shows _05. Keep this in step with the order in which the list screen adds
            // its rows.
            switch (position) {
                case 0:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_01);
                    break;
                case 1:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_02);
                    break;
                case 2:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_03);
                    break;
                case 3:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_07);
                    break;
                case 4:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_06);
                    break;
                case 5:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_04);
                    break;
                case 6:
                    ivUsingTutorialDetail.setBackgroundResource(R.drawable.ic_using_tutorial_detail_05);
                    break;
                // Any position outside 0 to 6 leaves the image blank.
                default:
                    break;
            }
        }
    }


    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }
}
