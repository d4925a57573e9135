/*
 * Shown when the scanner reports a code while the phone has no network (vid 1, cid 37). It shows
 * the result code passed in "resultString"; the button goes back to the Bluetooth screen already
 * in the task (or opens it), and the left button or the back key just closes this screen.
 * "COME_FROM" names the screen that opened it.
 */
package com.priberio.qccheck.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.util.log.Mylog;

public class NetworkUnusalActivity extends TitleBarActivity {
    private final String tag = NetworkUnusalActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitle();
        addContentView(R.layout.activity_network_unusal);
        initViews();
        addActivity(this);
    }

    private TextView resultText;
    private Button backButton;

    private void initViews() {
        resultText = (TextView) findViewById(R.id.tv_network_unusal_result);
        backButton = (Button) findViewById(R.id.btn_network_unusal_back);
        backButton.setOnClickListener(this);

        Intent intent = getIntent();
        resultText.setText(intent.getStringExtra("resultString"));
        Mylog.e(tag, "COME_FROM = " + intent.getStringExtra("COME_FROM"));
    }

    private void initTitle() {
        BaseTitleActivityConfig config = new BaseTitleActivityConfig();
        config.setRightButtonIsShow(false);
        config.setLeftButtonIsShow(true);
        config.setTitleBarIsShow(true);
        config.setTitleBarIsVisiable(true);
        config.setTitleLable(getString(R.string.string_network_error));
        config.setTitleIsShow(true);
        setConfig(config);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_network_unusal_back:
                // The Bluetooth screen below keeps the scanner link, so it is brought back to the
                // front (closing the screens above it) instead of opening a second one.
                Intent intent = new Intent(NetworkUnusalActivity.this, BlueToothActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
