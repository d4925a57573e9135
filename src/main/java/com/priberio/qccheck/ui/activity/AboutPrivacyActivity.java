/*
 * Shows the privacy information layout under a title bar, using the same config-then-content order
 * and addActivity/removeActivity registration as the other title-bar screens. A click on the view
 * with id left_btn closes it. Unlike AboutActivity, it does not call setLeftButtonIsShow, so the
 * left button's visibility is whatever the config default is.
 */
package com.priberio.qccheck.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;

public class AboutPrivacyActivity extends TitleBarActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        addContentView(R.layout.about_privacy);
        addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
    }

    private void initViews() {
        BaseTitleActivityConfig config = new BaseTitleActivityConfig();
        config.setTitleLable(getString(R.string.string_about_priberio_info));
        config.setRightButtonIsShow(false);
        config.setLeftButtonBackground(R.drawable.btn_return);
        setConfig(config);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }
    }
}
