package com.pelsarex.navigation.buttonmapper;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link of a shown page inside the WebView it was opened in.
 */
public class MyBrowser extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
