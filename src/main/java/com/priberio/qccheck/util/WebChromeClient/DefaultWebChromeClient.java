/*
 * Handles the single-Uri file-chooser callbacks. Each openFileChooser overload funnels into the
 * three-argument one, which stores the WebView's callback and launches a system content picker
 * under FILECHOOSER_RESULTCODE. The host activity must route that result back through
 * onActivityResult. That method delivers one Uri, or null when the result is not RESULT_OK or
 * carries no intent, then clears the stored callback so a second result does nothing.
 */
package com.priberio.qccheck.util.WebChromeClient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

public class DefaultWebChromeClient extends BaseWebChromeClient {
    private Activity mActivity;
    private ValueCallback<Uri> mUploadMessage;

    public DefaultWebChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "", "");
    }

    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, "");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The accept type and capture hint are not consulted; the picker always asks for images.
        String type = "image/*";
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);
        mActivity.startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                BaseWebChromeClient.FILECHOOSER_RESULTCODE);
    }

    @Override
    public void onActivityResult(int resultCode, Intent intent) {
        if (mUploadMessage == null) {
            return;
        }
        Uri result = null;
        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }
}
