/*
 * Shown when the Bluetooth device is not connected. The connect button opens BlueToothActivity and
 * closes this screen. The left button or the back key just closes it. The title bar config is set
 * first, then the layout is added, then the button is looked up, and the screen registers itself
 * with addActivity and removes itself in onDestroy.
 */
package com.priberio.qccheck.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;

public class BlueToothUnusalActivity extends TitleBarActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar config must be set before addContentView, and initViews must run after it,
        // because it looks up a view in the added layout.
        initReceiverAndAnimations();
        addContentView(R.layout.activity_bluetooth_no_connect);
        initViews();
        addActivity(this);
    }

    private Button connectButton;
    private void initViews(){
        connectButton = (Button) findViewById(R.id.btn_bluetooth_connect);
        connectButton.setOnClickListener(this);
    }
    private void initReceiverAndAnimations() {
        BaseTitleActivityConfig config = new BaseTitleActivityConfig();
        config.setRightButtonIsShow(false);
        config.setLeftButtonIsShow(true);
        config.setTitleBarIsShow(true);
        config.setTitleBarIsVisiable(true);
        config.setTitleLable(getString(R.string.pattern_checking_result));
        config.setTitleIsShow(true);
        setConfig(config);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.btn_bluetooth_connect:
                Intent intent = new Intent(BlueToothUnusalActivity.this,BlueToothActivity.class);
                startActivity(intent);
                // Finishing after the start keeps this screen off the back stack, so going back
                // from BlueToothActivity does not return here.
                finish();
                break;
            case R.id.left_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        // The back key closes the screen and is marked as handled. Other keys get the default
        // handling.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
