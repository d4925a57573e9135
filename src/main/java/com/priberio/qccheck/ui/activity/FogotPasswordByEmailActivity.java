/*
 * Checks the typed email and sends it through HttpDataAsyncHelper.sendEmailVerifyAsync. The
 * callback only picks a message code and posts it to handler. The handler shows the toast and, on
 * success, closes the screen, so both steps run on the main thread the handler was created on.
 * Both callback branches dismiss the wait dialog first. The activity registers itself with
 * addActivity on create and removes itself on destroy.
 */
package com.priberio.qccheck.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priberio.qccheck.R;
import com.priberio.qccheck.core.http.HttpDataAsyncHelper;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.util.MyToastUtil;
import com.priberio.qccheck.util.RegularUtils;
import com.priberio.qccheck.util.SystemUtils;

/**
 * 通过邮箱找回密码: 输入注册邮箱, 请求findpassword接口, 服务器把密码发到该邮箱
 */
public class FogotPasswordByEmailActivity extends TitleBarActivity {
    private EditText emailInput;
    private Button submitButton;
    /**
     * Final fields with constant initialisers are compile-time constants, which is what lets
     * handleMessage use them as case labels.
     */
    private final int successMsg = 100;
    private final int failMsg = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        addContentView(R.layout.fogot_password_by_email_view);
        initViews();
        addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
    }

    private void initTitle() {
        BaseTitleActivityConfig config = new BaseTitleActivityConfig();
        config.setLeftButtonIsShow(true);
        config.setLeftButtonBackground(R.drawable.btn_return);
        config.setTitleLable(getString(R.string.string_fogot_password));
        config.setRightButtonIsShow(false);
        setConfig(config);
    }

    private void initViews() {
        emailInput = (EditText) findViewById(R.id.fogot_password_input_email_EditText);
        submitButton = (Button) findViewById(R.id.fogot_password_submit_btn);
        // The activity is the listener; its onClick also handles R.id.left_btn by finishing.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.fogot_password_submit_btn:
                sendEmail();
                break;
            default:
                break;
        }
    }

    private void sendEmail() {
        // Trimmed, so input of only spaces counts as empty.
        String email = emailInput.getText().toString().trim();
        // The checks run in order: empty, then format, then network; any failure returns before a
        // request is sent.
        if (email.length() == 0) {
            emailInput.setError(getString(R.string.string_email_is_empty));
            return;
        }
        if (!RegularUtils.checkEmail(email)) {
            emailInput.setError(getString(R.string.string_email_format_is_wrong));
            return;
        }
        if (!SystemUtils.isNetAviable(this, true)) {
            return;
        }
        showWaitDialog(getString(R.string.zheng_zai_ti_jiao));
        HttpDataAsyncHelper.sendEmailVerifyAsync(email, new HttpDataAsyncHelper.Callback() {
            @Override
            public void onSuccess(Bundle data) {
                dismissWaitDialog();
                // code "0": the mail has been sent
                if ("0".equals(data.getString("code"))) {
                    handler.sendEmptyMessage(successMsg);
                } else {
                    handler.sendEmptyMessage(failMsg);
                }
            }

            @Override
            public void onError(Exception e) {
                dismissWaitDialog();
                handler.sendEmptyMessage(failMsg);
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so it binds to the main
     * looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case successMsg:
                    MyToastUtil.getInstance().showCustomToastOnCenter(getString(R.string.string_fogot_password_email_sent));
                    // Only success closes the screen; on failure the user stays here with the
                    // email typed and can retry.
                    finish();
                    break;
                case failMsg:
                    MyToastUtil.getInstance().showToastOnCenter(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
                    break;
                default:
                    break;
            }
        }
    };
}
