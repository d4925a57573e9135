/*
 * Lets the signed-in user change their password. It shows the account id from
 * AppGlobals.xmppUserId, checks the old password locally against AppGlobals.loginToken, and checks
 * the new one for length, characters and a matching confirmation. The request goes through
 * HttpDataAsyncHelper.changePassword with both passwords hashed by MD5. Its result code becomes a
 * message for the handler, which shows a toast, marks the old password as wrong, or finishes the
 * screen.
 */
package com.priberio.qccheck.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.core.http.HttpDataAsyncHelper;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.util.MD5;
import com.priberio.qccheck.util.MyToastUtil;
import com.priberio.qccheck.util.StringUtils;

public class ResetPasswordActivity extends TitleBarActivity{
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button confirmButton;
    private TextView accountText;
    private String newPassword = null;
    private String oldPassword = null;
    /**
     * Message codes passed from the network callback to the handler; each handled server result
     * code maps to one of them.
     */
    private final int successMsg = 100;
    private final int failMsg = 101;
    private final int wrongOldPasswordMsg = 102;
    private final int errorMsg = 99;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.reset_password_view);
        // The layout is added first so applyConfig can find the views. initReceiverAndAnimations
        // comes last because it writes to accountText, which applyConfig looks up.
        initViews();
        applyConfig();
        initReceiverAndAnimations();
        addActivity(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyToastUtil.getInstance().letItGo();
        removeActivity(this);
    }

    public void initViews() {
        BaseTitleActivityConfig mBaseTitleActivityConfig = new BaseTitleActivityConfig();
        mBaseTitleActivityConfig.setLeftButtonIsShow(true);
        mBaseTitleActivityConfig.setTitleLable(getString(R.string.string_reset_pwd));
        mBaseTitleActivityConfig.setRightButtonIsShow(false);
        mBaseTitleActivityConfig.setTitleIsShow(true);
        mBaseTitleActivityConfig.setTitleBarViewIsShow(false);
        setConfig(mBaseTitleActivityConfig);
    }
    public void initReceiverAndAnimations() {
        accountText.setText(AppGlobals.xmppUserId);
    }
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.reset_password_Confirm_btn:
			// The old password is checked before resetPassword, which reuses the oldPassword value
			// this check stores.
			if(!validateOldPassword()){
		        return;
		    }
			resetPassword();
			break;
	    default:
	        break;
       }
	}
    public void applyConfig() {
        oldPasswordInput = (EditText) findViewById(R.id.input_oldPassword_EditText);
        newPasswordInput = (EditText) findViewById(R.id.input_password_EditText);
        confirmPasswordInput = (EditText) findViewById(R.id.input_confirm_password_EditText);
        confirmButton = (Button) findViewById(R.id.reset_password_Confirm_btn);
        accountText = (TextView)findViewById(R.id.tv_account);
        confirmButton.setOnClickListener(this);
    }


    /**
     * Trims the input and stores it in oldPassword, then requires 6 to 18 characters and an exact
     * match with AppGlobals.loginToken, marking the field with setError at the first rule it
     * breaks. Example: "  abc123 " becomes "abc123", passes the length rule, and must then equal
     * the stored token.
     */
    public boolean validateOldPassword(){
        oldPassword = oldPasswordInput.getText().toString().trim();
        if(oldPassword != null) {
            if (oldPassword.length() >0) {
                if(oldPassword.length() >= 6 && oldPassword.length() <= 18){
                    if(oldPassword.equals(AppGlobals.loginToken)){
                        return true;
                    }else{
                        oldPasswordInput.setError(getString(R.string.string_oldPassword_is_wrong));
                        return false;
                    }

                }else{
                    oldPasswordInput.setError(getString(R.string.string_lenth_of_inputting_content));
                    return false;
                }
            }else{
                oldPasswordInput.setError(getString(R.string.string_Password_is_empty));
                return false;
            }
        } else{
            oldPasswordInput.setError(getString(R.string.string_Password_is_empty));
            return false;
        }

    }

    /**
     * Trims the new password, requires 6 to 18 characters from letters, digits and underscore, and
     * requires the trimmed confirmation to match; each failure marks the field at fault. Only
     * after all of these pass does it show the wait dialog and send the request.
     */
    public void resetPassword() {
        newPassword = newPasswordInput.getText().toString().trim();
        if(newPassword != null) {
            if (newPassword.length() > 0) {
                if(newPassword.length() >= 6 && newPassword.length() <= 18) {
                    if (!newPassword.matches("[a-zA-Z0-9_]*")) {
                        newPasswordInput.setError(getString(R.string.string_account_error2));
                        return;
                    }
                    if (newPassword.equals(confirmPasswordInput.getText().toString().trim())) {
                        showWaitDialog(getString(R.string.string_loading));
                        StringUtils stringUtils = StringUtils.getInstance();
                        // The user id passes through StringUtils.changeEmailFormat, and both
                        // passwords are sent as MD5 hashes instead of plain text.
                        HttpDataAsyncHelper.changePassword(StringUtils.changeEmailFormat(AppGlobals.xmppUserId),
                                MD5.encryptMD5(oldPassword), MD5.encryptMD5(newPassword), new HttpDataAsyncHelper.Callback() {
                                    @Override
                                    public void onSuccess(Bundle data) {
                                        dismissWaitDialog();
                                        // Codes "0", "1" and "2" map to success, failure and wrong
                                        // old password; any other code only closes the wait
                                        // dialog.
                                        switch (data.getString("code")) {
                                            case "0":
                                                handler.sendEmptyMessage(successMsg);
                                                break;
                                            case "1":
                                                handler.sendEmptyMessage(failMsg);
                                                break;
                                            case "2":
                                                handler.sendEmptyMessage(wrongOldPasswordMsg);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onError(Exception error) {
                                        dismissWaitDialog();
                                        // A network error gets the same fail toast as code "1",
                                        // through errorMsg.
                                        handler.sendEmptyMessage(errorMsg);
                                    }
                                });
                    } else {
                        confirmPasswordInput.setError(getString(R.string.string_password_is_empty_or_wrong));
                        // A mismatch also clears newPassword, so no unconfirmed value stays in the
                        // field.
                        newPassword = "";
                    }
                }else{
                    newPasswordInput.setError(getString(R.string.string_lenth_of_inputting_content));
                }
            }else{
                newPasswordInput.setError(getString(R.string.string_Password_is_empty));
                newPassword = "";
            }
        }else{
            newPasswordInput.setError(getString(R.string.string_Password_is_empty));
            newPassword = "";
        }

    }
    /**
     * Turns the message codes into feedback on the main thread: success shows a toast and closes
     * the screen, failure and error show the same fail toast, and a wrong old password marks the
     * old password field.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case successMsg:
                    MyToastUtil.getInstance().showCustomToastOnCenter(getString(R.string.string_new_psw_have_reset));
                    finish();
                    break;
                case failMsg:
                    MyToastUtil.getInstance().showToastOnCenter(getString(R.string.string_report_fail));
                    break;
                case wrongOldPasswordMsg:
                    oldPasswordInput.setError(getString(R.string.string_oldPassword_is_wrong));
                    break;
                case errorMsg:
                    MyToastUtil.getInstance().showToastOnCenter(getString(R.string.string_report_fail));
                    break;
            }
        }
    };
}
