/*
 * Shows a fixed help layout and closes when its back button is tapped.
 */
package com.priberio.decode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.priberio.decode.R;

/**
 * 扫码帮助：三种扫码模式及扫码方法的说明
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_help_view);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_btn) {
			// finish returns to the previous screen without setting any result.
			finish();
		}
	}
}
