/*
 * Stand-in for the JsBridge web view library (com.dc.bridgewebviewlibray, not served): the bridge's
 * X5 WebViewClient, named c by its callers. It installs the page-side bridge script into each page
 * once the page has loaded.
 */
package com.dc.bridgewebviewlibray.jsbridge;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class c extends WebViewClient {
    private final BridgeWebView webView;

    public c(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.onBridgePageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
    }
}
