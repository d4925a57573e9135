package com.priberio.decode.ui;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.decode.R;
import com.priberio.decode.config.AppConfig;

/**
 * 用于显示扫码结果，查询码的结果
 *
 */
public class WebViewActivity extends Activity implements View.OnClickListener{
	private final String TAG = WebViewActivity.class.getSimpleName();
	/**
	 * Overwritten in loadPageUrl by the extra, even when the extra is null.
	 */
	private String url = "http://www.vendor-site.example";
	private WebView webView;
	private ToggleButton backButton;
	private TextView titleView;
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_webview_view);
		bindViews();
		loadPageUrl();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.clearFormData();
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearSslPreferences();
			webView.clearMatches();
			webView.destroy();
		}
	}
	private void bindViews() {
		backButton = (ToggleButton) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);
		webView.setWebViewClient(new UrlWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
		webSettings.setAppCacheEnabled(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Software rendering is used from API 11 onward.
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		backButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_btn) {
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, back goes one page back and consumes the key. Without it, the activity
		// finishes and still returns false. Other keys also return false without calling the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    if (webView.canGoBack()) {
		        webView.goBack();// 返回前一个页面
		        return true;
		    }else{
		    	finish();
		    }

		}
		return false;
	}
	private class UrlWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every requested link in this same view and returns true so the system does not
			// also handle it.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling means a page with a certificate error is not shown.
			handler.cancel();
		}
	}
	private void loadPageUrl() {
		if (AppConfig.scanCount == 1) {
			titleView.setText(getString(R.string.string_qrcode));
		} else {
			titleView.setText(getString(R.string.string_product_info));
		}
		url = getIntent().getStringExtra("web_url");
		if (url != null && url.length() > 0) {
			if (!url.regionMatches(true, 0, "http://", 0, 7) && !url.regionMatches(true, 0, "https://", 0, 8)) {
				url = "http://" + url;
			}
			webView.loadUrl(url);
		}
	}
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar hides at 100 and reappears on the next load below 100.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
