/*
 * Screen explaining WeChat use. Its button opens the download URL from ConfigInfo with an
 * ACTION_VIEW intent, and the left button closes the screen.
 */
package com.mivivel.business.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.utils.ToastUtil;
import com.mivivel.widget.button.RoundCornerButton;

public class WechatNotifyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //1设置layout
        setContentView(R.layout.activity_wechat_notice);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.wechat_use_notice);
        setStatusBarWithColor(R.color.bgFavorite);

        RoundCornerButton voiceWechatDownload = findViewById(R.id.goto_download_wechat);
        voiceWechatDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The URL is read on each click, so a value loaded into ConfigInfo after the
                // screen opened is still used.
                String url = ConfigInfo.getInstance().getWxDownloadUrl();
                // With no URL the intent would carry no data. The click stops at a toast asking
                // the user to restart the app, and no activity is started.
                if (url != null) {
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                } else {
                    ToastUtil.show("请重新启动应用再试");
                    return;
                }
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        // Closes the screen with dismiss after the base class has handled the left click.
        dismiss();
    }
}
