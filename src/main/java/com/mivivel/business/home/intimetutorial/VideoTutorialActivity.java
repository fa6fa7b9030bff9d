/*
 * Plays a tutorial video in a VideoView with media controls. The screen closes with a toast when
 * neither the intent nor the config supplies a url.
 */
package com.mivivel.business.home.intimetutorial;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.utils.ToastUtil;

/**
 * Plays the video tutorial: the "url" extra, or else the configured tutorial url.
 */
public class VideoTutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tutorial);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.video_tutorial_title);

        String url = getIntent().getStringExtra("url");
        // The "url" extra wins; the configured url is the fallback when the extra is missing or
        // empty.
        if (TextUtils.isEmpty(url)) {
            url = ConfigInfo.getInstance().getVideoTutorialUrl();
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show(R.string.video_tutorial_no_video);
            finish();
            // Returns so that no player is set up for a screen that is already finishing.
            return;
        }
        VideoView videoView = findViewById(R.id.vv_video_tutorial);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnErrorListener((mp, what, extra) -> {
            ToastUtil.show(R.string.video_tutorial_play_error);
            // Returning true marks the error as handled, so VideoView shows no default error
            // dialog of its own, only this toast.
            return true;
        });
        videoView.start();
    }

    @Override
    protected void onLeftClick(View v) {
        dismiss();
    }
}
