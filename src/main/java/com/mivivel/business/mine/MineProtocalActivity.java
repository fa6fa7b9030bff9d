/*
 * Reads the optional "url" and "title" extras. It sets the title only when one was given, and
 * loads the url into the layout's WebView only when one is present, so a missing url leaves the
 * page blank.
 */
package com.mivivel.business.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivivel.R;
import com.mivivel.base.BaseActivity;

/**
 * A web page: the "url" extra, under the "title" extra.
 */
public class MineProtocalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setLeftButton(R.drawable.nav_back);
        Bundle extras = getIntent().getExtras();
        String url = extras == null ? null : extras.getString("url");
        String title = extras == null ? null : extras.getString("title");
        if (title != null) {
            setTopTitle(title);
        }
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onLeftClick(View v) {
        dismiss();
    }
}
