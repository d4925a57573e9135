package com.priberio.qccheck.ui.activity;

import android.os.Bundle;

import com.priberio.qccheck.R;
import com.priberio.qccheck.config.ServerUrls;

/**
 * 帮助页面: 在WebViewActivity中打开帮助地址 ServerUrls.helpUrl
 */
public class HelpActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// WebViewActivity reads the title and address from these extras in its onCreate.
		getIntent().putExtra("title", getString(R.string.string_about_help));
		getIntent().putExtra("web_url", ServerUrls.helpUrl);
		super.onCreate(savedInstanceState);
	}
}
