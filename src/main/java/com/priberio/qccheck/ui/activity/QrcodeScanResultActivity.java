/*
 * Shows the text of a scanned QR code, passed in the "result" intent extra, under a titled bar
 * with a close button. onCreate sets the title config, attaches the layout, looks up the views,
 * and then fills in the text. The lookups and the text must come after addContentView, because
 * findViewById finds nothing before the layout is attached.
 */
package com.priberio.qccheck.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;

/*****************
 * 功能说明: 二维码扫描结果
 * 
 */
public class QrcodeScanResultActivity extends TitleBarActivity{
	private TextView mTextView;
	private ImageView qrcodeImageView;
	private RelativeLayout relativeLayout;
	private Button mButton;
	/**
	 * Holds the "result" extra read in applyConfig.
	 */
	private String string = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        this.addContentView(R.layout.qr_code_scan_result_view);		
		this.initReceiverAndAnimations();
		this.applyConfig();
    }
    
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
    }
    
    public void initViews(){
    	BaseTitleActivityConfig config = new BaseTitleActivityConfig();
		config.setTitleBarIsShow(true);
		config.setLeftButtonIsShow(true);
		config.setRightButtonIsShow(false);
		config.setTitleLable(this.getString(R.string.string_scan_results));
		setConfig(config);
    }
    
    public void initReceiverAndAnimations(){
    	mTextView = (TextView) findViewById(R.id.result);
		qrcodeImageView = (ImageView) findViewById(R.id.qrcode_bitmap);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativelayout);
		
		// This button closes the window
		mButton = (Button) findViewById(R.id.button1);
		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Closes the activity and returns to the previous activity
				QrcodeScanResultActivity.this.finish();
			}
		});
    }
    
    public void applyConfig() {
    	// When the extra is missing, the text view keeps its layout text.
    	this.string = this.getIntent().getStringExtra("result");
		if (this.string != null) {
			mTextView.setText(string);
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		// The title bar's left button closes the screen, the same as button1.
		case R.id.left_btn:
			finish();
			break;
		default:
			break;	
		}
	}

}
