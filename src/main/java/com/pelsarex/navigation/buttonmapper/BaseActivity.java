package com.pelsarex.navigation.buttonmapper;

import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Activity that shows a page in a WebView of its layout.
 */
public class BaseActivity extends AppCompatActivity {

    WebView webView;

    /**
     * Finds the WebView with the given id in the layout already set and keeps its page loads
     * inside it.
     */
    public void setupWebView(int webViewId) {
        webView = findViewById(webViewId);
        webView.setWebViewClient(new MyBrowser());
    }
}
