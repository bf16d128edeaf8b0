/*
 * A swipe-back screen that loads a URL into a WebView with JavaScript and DOM storage on and
 * caching off, and shows a caller-supplied title. The launching intent must carry "url" and
 * "title" extras; the back button and the system back key both close the screen rather than moving
 * back through web history.
 */
package com.tellavia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

public class MainH5Activity extends MainBaseActivity
{

    private ImageButton mBack;
    private TextView mNav_Title;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_h5);

        Intent intent = getIntent();
        // Without extras this is null and the next line throws, so every caller must supply the
        // bundle.
        Bundle data = intent.getExtras();
        String url = data.getString("url");
        String title = data.getString("title");

        mNav_Title = (TextView) findViewById(R.id.back_title);
        mNav_Title.setText(title);

        mBack = (ImageButton) findViewById(R.id.nav_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                finish();
            }
        });

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setDomStorageEnabled(true);
        // JavaScript and DOM storage are enabled for pages that rely on them.
        mWebView.getSettings().setJavaScriptEnabled(true);
        //去除Cache
        mWebView.getSettings().setAppCacheEnabled(false);
        // LOAD_NO_CACHE makes every load fetch from the network, so pages are never served from
        // the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed()
    {
        // Closes through the swipe-back slide-out; this does not step back through the WebView's
        // page history.
        scrollToFinishActivity();
    }
}
