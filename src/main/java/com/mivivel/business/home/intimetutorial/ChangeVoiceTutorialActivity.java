/*
 * Usage-tutorial screen with a white top bar, black title and light status bar. Its button opens
 * VideoTutorialActivity, passing the video URL from ConfigInfo under the key "url"; the left
 * button closes the screen.
 */
package com.mivivel.business.home.intimetutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.data.ConfigInfo;

/**
 * 变声使用教程页面
 */
public class ChangeVoiceTutorialActivity extends BaseActivity {


    private Button btnLookVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //1设置layout
        setContentView(R.layout.activity_change_voice);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.colorBlack);
        setTopTitle(R.string.use_tutorial);
        setLeftButton(R.drawable.payment_back);
        updateStatusBarWithLightMode();
        btnLookVideo = this.findViewById(R.id.btn_look_video);
        btnLookVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                Intent intent = new Intent(ChangeVoiceTutorialActivity.this, VideoTutorialActivity.class);
                Bundle bundle = new Bundle();
                // The URL is read at click time, not at creation, so it reflects the config at
                // that moment. The receiving screen must look it up under the exact key "url".
                bundle.putString("url", ConfigInfo.getInstance().getVideoTutorialUrl());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }
}
