/*
 * Shows the registration agreement screen: it adds its layout and sets a title bar with the
 * disclaimer title at text size 17 and only a left button, and tapping that button closes the
 * screen. The activity registers itself with addActivity on create and removes itself on destroy.
 */
package com.priberio.qccheck.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;

public class RegistingContractActivity extends TitleBarActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.registing_contract_main_view);
        initViews();
        addActivity(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
    }
    public void initViews() {
        BaseTitleActivityConfig mBaseTitleActivityConfig = new BaseTitleActivityConfig();
        mBaseTitleActivityConfig.setLeftButtonIsShow(true);
        mBaseTitleActivityConfig.setTitleLable(getString(R.string.string_disclaimer));
        mBaseTitleActivityConfig.setTitleTextSize(17);
        mBaseTitleActivityConfig.setRightButtonIsShow(false);
        mBaseTitleActivityConfig.setTitleIsShow(true);
        // The title bar view is hidden while the title text stays shown.
        mBaseTitleActivityConfig.setTitleBarViewIsShow(false);
        setConfig(mBaseTitleActivityConfig);
    }
    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.left_btn:
                finish();
                break;
        }
    }
}
