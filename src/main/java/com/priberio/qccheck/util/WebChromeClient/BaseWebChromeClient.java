package com.priberio.qccheck.util.WebChromeClient;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public abstract class BaseWebChromeClient extends WebChromeClient {

    /**
     * Request code both subclasses pass to startActivityForResult; the host activity must match it
     * to route the result back here.
     */
    public static final int FILECHOOSER_RESULTCODE = 10000;

    /**
     * Legacy file chooser callback with a single-Uri result.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

    }

    /**
     * Legacy file chooser callback with an accept type.
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

    }

    /**
     * Legacy file chooser callback with an accept type and capture hint.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

    }

    /**
     * Returning true tells the WebView the chooser is handled, so the callback must later receive
     * a value, even null.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return true;
    }

    /**
     * Hands the result of the file chooser activity to the pending callback.
     */
    public void onActivityResult(int resultCode, Intent data) {

    }
}
