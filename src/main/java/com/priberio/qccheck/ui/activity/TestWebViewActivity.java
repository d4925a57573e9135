/*
 * Shows a fixed web page in a WebView with JavaScript on, keeps every followed link inside that
 * WebView, and lets Back walk the page history before leaving. Under request code 1,
 * onActivityResult passes a picked file Uri, or null, to the pending upload callback and then
 * drops the callback.
 */
package com.priberio.qccheck.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;

public class TestWebViewActivity extends TitleBarActivity {
	WebView webView;
	ProgressBar progressBar;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 carries the file-pick result. The callback is cleared after use, so a
		// later result cannot answer it a second time.
		if (requestCode == 1) {
			if (null == this.uploadCallback) {
				return;
			}

			Uri result = null;

			// A cancelled pick or missing data still calls back, with null, so the waiting
			// callback always gets an answer.
			if (data != null && resultCode == RESULT_OK)
			{
				result = data.getData();
			}

			this.uploadCallback.onReceiveValue(result);
			this.uploadCallback = null;

		}
	}

	private ValueCallback uploadCallback;
   private final String activityName = WebViewActivity.class.getSimpleName();
   private String titleLabel = "";
   private String homeUrl = "http://www.vendor.example";

	/**
	 * Shows the title bar with an empty title and a return button on the left.
	 */
	private void initViews() {
		BaseTitleActivityConfig titleBarConfig = new BaseTitleActivityConfig();
		titleBarConfig.setRightButtonIsShow(false);
		titleBarConfig.setTitleLable(titleLabel);
		titleBarConfig.setLeftButtonBackground(R.drawable.btn_return);
		titleBarConfig.setLeftButtonIsShow(true);
		setConfig(titleBarConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
		initViews();
		addContentView(R.layout.webview_view);
        
        webView = (WebView) this.findViewById(R.id.webview);
        progressBar = (ProgressBar) this.findViewById(R.id.webview_progressbar);
        
        // Replaces the WebView found in the layout with a new one; setContentView below then makes
        // this new view the whole screen content in place of webview_view.
        webView = new WebView(this);

        WebSettings webSettings = webView.getSettings(); 
        // 告诉JS启用支持
        webSettings.setJavaScriptEnabled(true);
        
        String web = "http://e1.vendor.example/wearing/web/index.html?bizid=wearing&vid=1&cid=38&tid=1&pid=55&tidLength=9&pidLength=7&scantype=1&counterfeit=6&scanmode=1&lang=zh_CN&userid=user@mail.example&lon=114.062447&lat=22.568753&model=CHM-UL00&imei=000000000000000&osversion=4.4.2&userpoint=&type=&redPacket=";
        webView.loadUrl(web);
      
        webView.setWebViewClient(new WebPageClient());
        webView.setWebChromeClient(new WebChromeClient(){
        });
        setContentView(webView);
	
	}	
	
	public class WebPageClient extends WebViewClient{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads each followed URL in this same view and returns true, so the system does not
			// hand the URL to another app.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
		
		
	} 
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history; only when there is no history left does the
		// default handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
