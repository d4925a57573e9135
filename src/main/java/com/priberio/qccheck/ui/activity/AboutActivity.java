/*
 * Shows the about screen: a title bar with a back button, version text, a link to the privacy
 * screen, and a hidden long-press on the logo that lets the user change the network base
 * addresses. onCreate sets the title bar config first, then adds the layout, then looks up views,
 * then applies fonts. Views can only be found once the layout is added, and fonts need those
 * views. The activity registers itself with addActivity when created and removes itself in
 * onDestroy. The wait dialog shown when opening the privacy screen is dismissed in onResume.
 */
package com.priberio.qccheck.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.net.endpoints.ServerUrls;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.modules.pojo.ApkUpdateInfo;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;

public class AboutActivity extends TitleBarActivity implements View.OnClickListener {
    private TextView versionText;
    private TextView privacyLink;
    private TextView microText;
    private TextView identificationText;
    private TextView systemText;
    private ImageView logoImage;
    private Context context;

    private ProgressBar progressBar = null;
    private boolean isLoading = false;
    private ApkUpdateInfo updateInfo = null;

    private static int sCounter;
    private final int requestCodeFirst = 101;
    private final int requestCodeSecond = requestCodeFirst + 1;
    private final int requestCodeThird = requestCodeSecond + 1;
    private final int requestCodeFourth = requestCodeThird + 22;
    private int retryCount = 3;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar config is set before the content layout is added.
        initViews();
        addContentView(R.layout.about_view);
        // Must come after addContentView: findViewById returns null before the layout exists, so
        // setOnLongClickListener would throw.
        initReceiverAndAnimations();
        // Uses the TextView fields assigned in initReceiverAndAnimations, so it must run after it.
        initFonts();
        context = this;
        addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the loading dialog that onClick shows before starting AboutPrivacyActivity, so it
        // is gone when the user comes back.
        dismissWaitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
    }

    private void initViews() {
        BaseTitleActivityConfig config = new BaseTitleActivityConfig();
        config.setRightButtonIsShow(false);
        config.setTitleLable(getString(R.string.string_about_help));
        config.setLeftButtonBackground(R.drawable.btn_return);
        config.setLeftButtonIsShow(true);
        setConfig(config);
    }

    private void initReceiverAndAnimations() {
        versionText = (TextView) findViewById(R.id.text_version_about);
        privacyLink = (TextView) findViewById(R.id.tv_goto_privacy);
        microText = (TextView) findViewById(R.id.text_micro_about);
        identificationText = (TextView) findViewById(R.id.text_IDENTIFICATION_about);
        systemText = (TextView) findViewById(R.id.text_system_about);
        logoImage = (ImageView) findViewById(R.id.image_qcheck_logo);
        logoImage.setOnLongClickListener(logoLongClickListener);

        privacyLink.setOnClickListener(this);
    }

    // Long-pressing the logo opens a dialog for switching the server addresses.
    private View.OnLongClickListener logoLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(v.getId() == R.id.image_qcheck_logo)
            {
                applyConfig();
            }
            // Returns false, so the long press is not reported as consumed.
            return false;
        }
    };

    /**
     * Inflates two input fields into a dialog. Only the confirm button acts, applying each trimmed
     * field on its own. A field left blank leaves that address unchanged, and cancel does nothing.
     */
    private void applyConfig()
    {
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.about_net_input,null);
        final EditText serverInput = (EditText)view.findViewById(R.id.et_scan_server_address);
        serverInput.setHint("0:正式环境,1:测试环境");
        final EditText erpInput = (EditText)view.findViewById(R.id.et_erp_project_address);
        erpInput.setHint("ERP项目地址");
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setView(view).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String serverText = serverInput.getText().toString().trim();
                        String erpText = erpInput.getText().toString().trim();
                        if(!TextUtils.isEmpty(erpText))
                        {
                            // Any non-empty text is passed to ServerUrls.setBaseUrl as typed, with
                            // no format check.
                            ServerUrls.setBaseUrl(erpText);
                        }
                        if(!TextUtils.isEmpty(serverText))
                        {
                            // "0" and "1" are shortcuts for the two fixed addresses named in the
                            // hint. Any other non-empty text is itself used as the address:
                            // entering "abc" calls resetBaseUrl("abc").
                            if(serverText.equals("0"))
                            {
                                SDKManager.getInstance().resetBaseUrl("http://production.example/");
                            }else if(serverText.equals("1"))
                            {
                                SDKManager.getInstance().resetBaseUrl("https://testing.example/");
                            }else
                            {
                                SDKManager.getInstance().resetBaseUrl(serverText);
                            }
                        }
                    }
                }).setNegativeButton("取消",null).show();
    }

    private void initFonts() {
        // The typeface is loaded from the app's assets each time the screen is created.
        final Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
        microText.setTypeface(myTypeface);
        identificationText.setTypeface(myTypeface);
        systemText.setTypeface(myTypeface);
        versionText.setTypeface(myTypeface);

        // The version line changes only for a non-null, non-empty value: "2.1" is shown as "V2.1".
        // Otherwise the layout's own text stays.
        if (StoragePaths.lastScanResult != null && StoragePaths.lastScanResult.length() > 0) {
            String verString = "V" + StoragePaths.lastScanResult;
            versionText.setText(verString);
        }
    }

    private AlertDialog dialog = null;

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_goto_privacy:
                // The wait dialog stays up until onResume dismisses it when this screen returns to
                // the front.
                showWaitDialog(getString(R.string.string_loading));
                startActivity(new Intent(AboutActivity.this, AboutPrivacyActivity.class));
                break;
            // A click on the view with id left_btn closes the screen.
            case R.id.left_btn:
                finish();
                break;

        }
    }
}
