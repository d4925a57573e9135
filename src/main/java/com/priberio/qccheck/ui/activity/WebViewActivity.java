/*
 * Shows one web page inside the app under a title bar. The caller passes the title and address as
 * the "title" and "web_url" intent extras. The title is read before the title bar is built, and
 * the address is loaded after the WebView is set up. Links stay in the WebView, progress drives a
 * bar, and both the title-bar button and the Back key walk page history before closing.
 */
package com.priberio.qccheck.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.util.log.Mylog;

public class WebViewActivity extends TitleBarActivity implements View.OnClickListener {

	private final String TAG = WebViewActivity.class.getSimpleName();

	private WebView webView;
	private ProgressBar progressBar;
	private String title = "";
	/**
	 * applyConfig replaces this with the web_url extra. If that extra is null or empty, nothing is
	 * loaded.
	 */
	private String url = "http://www.vendor.example";

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initViews, because the title bar label is set from it.
		title = getIntent().getStringExtra("title");
		initViews();
		addContentView(R.layout.webview_view);
		initReceiverAndAnimations();
		applyConfig();
		addActivity(this);
	}

	private void initViews() {
		BaseTitleActivityConfig config = new BaseTitleActivityConfig();
		config.setRightButtonIsShow(false);
		config.setTitleLable(title);
		config.setLeftButtonBackground(R.drawable.btn_return);
		config.setLeftButtonIsShow(true);
		setConfig(config);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers destruction before the view was looked up. Forms, history, cache
		// files, SSL choices and find matches are cleared before destroy.
		if (webView != null) {
			webView.clearFormData();
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearSslPreferences();
			webView.clearMatches();
			webView.destroy();
		}
		removeActivity(this);
	}

	private void initReceiverAndAnimations() {
		webView = (WebView) this.findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);

		webView.setWebViewClient(new LocalWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		// These file-URL access settings exist only from API 16.
		if (Build.VERSION.SDK_INT >= 16) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		settings.setAppCacheEnabled(false);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		// Forces software rendering for this view; setLayerType exists from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history and consumes the key. With no history left, it finishes
		// the activity and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			finish();
		}
		return false;
	}

	private void applyConfig() {
		url = getIntent().getStringExtra("web_url");
		Mylog.e(TAG, url);
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	private class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar hides at 100 and shows again for any lower value, so a new page load brings
			// it back.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	private class LocalWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading every URL here and returning true keeps link navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
