/*
 * Parses the feed item from the "item" extra. On submit it sends the item's id and the trimmed
 * reason to MusicFateReportPresenter, with a Message aimed at this screen. The answer arrives in
 * handleMessage: what 1 opens ReportSuccessDialog, whose dismissal closes the screen, and any
 * other value shows a failure toast and keeps the screen open for another try.
 */
package com.mivivel.business.musicfate;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.IView;
import com.mivivel.base.Message;
import com.mivivel.business.musicfate.detailbean.bean.MusicFateBean;
import com.mivivel.dialog.ReportSuccessDialog;
import com.mivivel.utils.ToastUtil;

/**
 * Reports a voice of the music-fate feed (the "item" extra, as JSON) with the user's reason; the
 * screen closes with the success dialog.
 */
public class MusicFateReportActivity extends BaseActivity implements IView {

    private MusicFateBean item;
    private EditText contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_fate_report);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.music_fate_report_title);
        // The click handler reads item.id, so this extra must hold a MusicFateBean as JSON.
        item = JSON.parseObject(getIntent().getStringExtra("item"), MusicFateBean.class);
        contentText = findViewById(R.id.et_report_content);
        // Each tap creates a new presenter. The reason is trimmed, so input made only of spaces is
        // sent as an empty string.
        findViewById(R.id.btn_report_submit).setOnClickListener(v -> new MusicFateReportPresenter()
                .requestFateReport(item.id, contentText.getText().toString().trim(), Message.obtain(this)));
    }

    @Override
    public void handleMessage(@NonNull Message message) {
        if (message.what == 1) {
            ReportSuccessDialog dialog = new ReportSuccessDialog(this);
            // Finishing from the dismiss listener keeps this screen under the dialog until the
            // user closes it.
            dialog.setOnDismissListener(d -> finish());
            dialog.show();
        } else {
            ToastUtil.show(R.string.music_fate_report_failed);
        }
    }

    @Override
    public void showMessage(@NonNull String message) {
    }

    @Override
    protected void onLeftClick(View v) {
        finish();
    }
}
