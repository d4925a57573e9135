/*
 * Displays text handed over by the launching intent and finishes on the back button without
 * returning a result.
 */
package com.priberio.decode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priberio.decode.R;

/**
 * 显示二维码扫码结果（intent extra "result"）
 */
public class QrcodeResultActivity extends Activity implements View.OnClickListener {
	private TextView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_qrcode_result_view);
		findViewById(R.id.back_btn).setOnClickListener(this);
		resultView = (TextView) findViewById(R.id.tv_result);
		String result = getIntent().getStringExtra("result");
		// Without the extra, the view keeps whatever text the layout defines.
		if (result != null) {
			resultView.setText(result);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_btn) {
			finish();
		}
	}
}
