package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvidor.SmartHonyar.R;

/**
 * Shows the page of extra INTENT_URL; extra INTENT_ACTION, when given, is the title.
 */
public class WebActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        setBackVisible();
        String title = getIntent().getStringExtra("INTENT_ACTION");
        if (title != null) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra("INTENT_URL");
        // some callers give the address without its scheme
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
