/*
 * Handles the multi-Uri file-chooser path. onShowFileChooser keeps the WebView's Uri[] callback,
 * opens a content picker for any MIME type under FILECHOOSER_RESULTCODE, and returns true to claim
 * the request. The host activity passes the outcome to onActivityResult, which answers the stored
 * callback once and clears it. A later result with nothing pending is ignored.
 */
package com.priberio.qccheck.util.WebChromeClient;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebChromeClientAboveFive extends BaseWebChromeClient {
    private Activity mActivity;
    private ValueCallback<Uri[]> mUploadCallbackAboveFive;

    public WebChromeClientAboveFive(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mUploadCallbackAboveFive = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        mActivity.startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                BaseWebChromeClient.FILECHOOSER_RESULTCODE);
        return true;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (mUploadCallbackAboveFive == null) {
            return;
        }
        // Stays null on cancel or when no intent comes back, and the callback receives that null
        // as-is.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // A data string, when present, replaces any clip-data list, so the result then holds
            // exactly one Uri.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        mUploadCallbackAboveFive.onReceiveValue(results);
        mUploadCallbackAboveFive = null;
    }
}
