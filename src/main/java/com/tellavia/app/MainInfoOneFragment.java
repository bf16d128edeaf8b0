package com.tellavia.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web page tab of MainInfoActivity: loads its url with scripts on.
 */
public class MainInfoOneFragment extends Fragment {
    private static final String ARG_URL = "url";

    private View mRootView;

    public static MainInfoOneFragment newInstance(String url) {
        MainInfoOneFragment fragment = new MainInfoOneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept, so returning to this tab keeps the loaded page.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_main_info_one, container, false);
            WebView webView = (WebView) mRootView.findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(getArguments().getString(ARG_URL));
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }
}
