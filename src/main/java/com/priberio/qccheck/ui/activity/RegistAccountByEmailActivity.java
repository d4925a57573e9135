/*
 * Runs an email sign-up screen: it checks the email, the password and the repeated password as
 * each field loses focus, and clears a field's tip text while the user types in it. The email is
 * also checked with the server through HttpDataAsyncHelper.checkEmail, and only a successful check
 * stores it in verifiedEmail. On submit the checks run again, and the account data travels as a
 * message through the main-thread handler to registerAccount, which calls
 * UserProfileService.register on a pool thread. The result code comes back through the same
 * handler, which hides the loading frame, shows a toast and, on success, opens the login screen
 * with the new credentials.
 */
package com.priberio.qccheck.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberio.qccheck.App;
import com.priberio.qccheck.R;
import com.priberio.qccheck.core.executor.TaskExecutor;
import com.priberio.qccheck.core.http.HttpDataAsyncHelper;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.ui.dialog.SelectIndexListener;
import com.priberio.qccheck.util.RegularUtils;
import com.priberio.qccheck.util.MyToastUtil;
import com.priberio.qccheck.util.StringUtils;
import com.priberio.qccheck.xmpp.manager.UserProfileService;

public class RegistAccountByEmailActivity extends TitleBarActivity{
    private EditText passwordInput;
    private EditText emailInput;
    private EditText passwordAgainInput;//重复输入密码
    private Button registButton;
    private CheckBox agreeCheckBox;
    private TextView contractText;
    private CheckBox showPasswordCheckBox;
    private TextView showPasswordTwoBtn;


    // 加载动画
    private Animation loadingAnimation3 = null;
    /**
     * Frame and image of the in-page loading spinner; message 41 shows and animates them, and
     * message 42 stops and hides them.
     */
    private FrameLayout loadingFrame3;
    private ImageView loadingImage3;

    private Drawable iconDrawable = null;
    private String candidateEmail = null;
    /**
     * Set to the repeated password only when it equals firstPassword, and reset to empty when
     * either entry is empty; submitRegister stops while it is empty, and goToLogin passes it on.
     */
    private String confirmedPassword = null;//重复输入再次确认到的
    /**
     * Holds the first password once it passes the length and character rules in validatePassword;
     * validatePasswordAgain compares against it.
     */
    private String firstPassword = null;//第一次输入的密码
    /**
     * Email the server check reported as free; empty until that asynchronous callback succeeds,
     * and cleared by any failed check. submitRegister proceeds only when it equals the current
     * email text.
     */
    private String verifiedEmail = "";
    private RelativeLayout showPasswordLayout;
    private TextView emailTip;//邮箱输入
    private TextView passwordTip;//邮箱密码输入
    /**
     * Hint shown only while passwordTip is empty; showPasswordTip switches its visibility.
     */
    private TextView passwordFormatTip;//密码格式提示
    private TextView passwordAgainTip;//密码格式二次输入
    private TextView agreementTip;//用户协议是否同意


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title config is set before the layout is added. The views are looked up only after
        // addContentView, and applyConfig runs after the lookup because it uses the tip views and
        // inputs.
        initViews();
        addContentView(R.layout.register_accout_by_email_view);
        initReceiverAndAnimations();
        applyConfig();
        addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the wait dialog opened when the agreement link is tapped, once the user comes
        // back from that screen.
        dismissWaitDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyToastUtil.getInstance().letItGo();
        removeActivity(this);
    }
    private void initViews() {
        setTitleConfig(R.string.string_regist0_by_email,true,false);
    }
    /**
     * 设置Title属性
     */
    private void setTitleConfig(int titileid,boolean left_btn,boolean right_btn) {
        BaseTitleActivityConfig mBaseTitleActivityConfig = new BaseTitleActivityConfig();
        mBaseTitleActivityConfig.setLeftButtonIsShow(left_btn);
        mBaseTitleActivityConfig.setTitleLable(getString(titileid));
        mBaseTitleActivityConfig.setRightButtonIsShow(right_btn);
        mBaseTitleActivityConfig.setTitleIsShow(true);
        mBaseTitleActivityConfig.setTitleBarViewIsShow(false);
        setConfig(mBaseTitleActivityConfig);
    }


    private void initReceiverAndAnimations() {
        passwordInput = (EditText) findViewById(R.id.email_registing_input_password_EditText);
        emailInput = (EditText) findViewById(R.id.email_registing_input_valid_email_EditText);
        passwordAgainInput = (EditText) findViewById(R.id.email_registing_input_password_again_EditText) ;
        registButton = (Button) findViewById(R.id.email_registing_regist_account_btn);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.email_is_show_password_checkbox);
        showPasswordTwoBtn = ((TextView)findViewById(R.id.show_password_two_btn));
        agreeCheckBox = (CheckBox)findViewById(R.id.email_registing_agree_contract_CheckBox);
        // The agreement box starts checked, so the agreement rule blocks a submit only if the user
        // unchecks it.
        agreeCheckBox.setChecked(true);
        contractText = (TextView) findViewById(R.id.email_registing_contract);
        loadingFrame3 = (FrameLayout) findViewById(R.id.regist_accout_by_email_number_activity_loading_frame);
        loadingImage3 = (ImageView) findViewById(R.id.loading_img);
        showPasswordLayout = (RelativeLayout) findViewById(R.id.rl_password_is_show_password_checkbox);
        emailTip = (TextView) findViewById(R.id.tv_email_edit_tip);
        passwordTip = (TextView) findViewById(R.id.tv_password_edit_tip);
        passwordFormatTip = (TextView) findViewById(R.id.tv_password_formate_tip);
        passwordAgainTip = (TextView) findViewById(R.id.tv_password_edit_again_tip);
        agreementTip = (TextView) findViewById(R.id.tv_read_agreement_tip);
        // Wrapping the text in u tags makes Html.fromHtml render it underlined.
        contractText.setText(Html.fromHtml("<u>" + getString(R.string.string_user_agreement_disclaimer)+ "</u>"));

        // The activity handles these clicks itself in onClick, which also finishes the screen for
        // R.id.left_btn.
        registButton.setOnClickListener(this);
        contractText.setOnClickListener(this);
        showPasswordTwoBtn.setOnClickListener(this);
        showPasswordLayout.setOnClickListener(this);

        agreeCheckBox.setOnCheckedChangeListener(agreeCheckListener);
        showPasswordCheckBox.setOnCheckedChangeListener(showPasswordListener);
    }
    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.left_btn:
                finish();
                break;
            case R.id.email_registing_contract:
                // The wait dialog stays up until onResume runs after the user returns from the
                // agreement screen.
                showWaitDialog(getString(R.string.string_loading));
                openContract();
                break;
            case R.id.email_registing_regist_account_btn:
                submitRegister();
                break;
            case R.id.rl_password_is_show_password_checkbox:
                // Tapping the surrounding layout flips the checkbox. setChecked also fires
                // showPasswordListener, which applies the same input types, so the block below
                // repeats that work.
                if (showPasswordCheckBox.isChecked()) {
                    showPasswordCheckBox.setChecked(false);
                }else{
                    showPasswordCheckBox.setChecked(true);
                }
                if (showPasswordCheckBox.isChecked()) {
                    // Checked shows both password fields as plain text; unchecked switches both
                    // back to masked text.
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordAgainInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordAgainInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            break;
            case R.id.show_password_two_btn:
                // This button leaves the checkbox unchanged and only applies its current state to
                // the first password field.
                if (showPasswordCheckBox.isChecked()) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
        }
    }

    /**
     * Clears all tips, then wires the typing and focus listeners. Typing in a field clears only
     * that field's tip, and leaving a field runs its check, so errors appear when focus leaves
     * rather than on each keystroke.
     */
    private void applyConfig() {
        emailTip.setText("");
        showPasswordTip("");
        passwordAgainTip.setText("");
        agreementTip.setText("");

        emailInput.addTextChangedListener(emailWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        passwordAgainInput.addTextChangedListener(passwordAgainWatcher);

        emailInput.setOnFocusChangeListener(emailFocusListener);
        passwordInput.setOnFocusChangeListener(passwordFocusListener);
        passwordAgainInput.setOnFocusChangeListener(passwordAgainFocusListener);
    }


    /**
     * Compares the repeat field with firstPassword, which validatePassword sets. An empty repeat
     * or an empty firstPassword clears confirmedPassword and returns false; a match stores it and
     * clears the tip. Example: first "abc123" with repeat "abc124" shows the mismatch tip and
     * returns false.
     */
    private boolean validatePasswordAgain(){
        String password = passwordAgainInput.getText().toString();
        if(password == null || password.equals("")){
            showPasswordAgainTip(getString(R.string.string_Password_is_empty));
            confirmedPassword = "";
            return false;
        }
        if(firstPassword == null || firstPassword.equals("")){
            showPasswordTip(getString(R.string.string_email_is_empty));
            confirmedPassword = "";
            return false;
        }
        if(firstPassword.equals(password)){
            confirmedPassword = password;
            showPasswordAgainTip("");
            return true;
        } else {
            showPasswordAgainTip(getString(R.string.string_password_is_empty_or_wrong));
            return false;
        }
    }

    /**
     * Checks for an empty value and the format locally, then starts the server check. It returns
     * true as soon as the format passes, before the server answers, so true does not mean
     * verifiedEmail is set.
     */
    private boolean validateEmail(){
        String email=emailInput.getText().toString();
        if(email==null||email.equals("")){
            showEmailTip(getString(R.string.string_email_is_empty));
            verifiedEmail = "";
            return false;
        }
        if(!RegularUtils.checkEmail(email)){
            showEmailTip(getString(R.string.string_email_format_is_wrong));
            verifiedEmail = "";
            return false;
        }
        candidateEmail = email;
        checkEmailRegistered(email);
        return true;
    }

    /**
     * Accepts 6 to 18 characters drawn only from letters, digits and underscore, then stores the
     * text in firstPassword and clears the tip. Example: "abc_12" passes, "abc12" fails on length
     * and "abc-123" fails the pattern.
     */
    private boolean validatePassword(){
        String password=passwordInput.getText().toString();
        if(password==null||password.equals("")){
            showPasswordTip(getString(R.string.string_Password_is_empty));
            return false;
        }
        if(password.length()<6||password.length()>18){
            showPasswordTip(getString(R.string.string_lenth_of_inputting_content));
            return false;
        }
        if(!password.matches("[a-zA-Z0-9_]*")){
            showPasswordTip(getString(R.string.string_account_error2));
            return false;
        }
        firstPassword = password;
        showPasswordTip("");
        return true;
    }


    /**
     * Each tip setter posts its update through runOnUiThread, so it can be called from any thread.
     */
    private void showEmailTip(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emailTip.setText(tip);
            }
        });
    }
    /**
     * Besides setting the tip, this hides the format hint while the tip text is non-blank and
     * shows it again when the tip is blank, so the hint and an error are not both shown.
     */
    private void showPasswordTip(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(tip != null || tip.length() > 0){
                    passwordTip.setText(tip);
                }

                if(passwordTip.getText().toString().trim().length()>0) {
                    passwordFormatTip.setVisibility(View.GONE);
                }else{
                    passwordFormatTip.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    private void showPasswordAgainTip(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                passwordAgainTip.setText(tip);
            }
        });
    }

    /**
     * Asks the server whether the email is taken. Code "0" counts as already registered and clears
     * verifiedEmail; any other code clears the tip and stores the email. A failed request shows
     * the no-response tip and clears verifiedEmail.
     */
    private void checkEmailRegistered(final String email) {
        if (email == null) {
            showEmailTip(getString(R.string.string_email_is_empty));
            verifiedEmail = "";
            return;
        }
        HttpDataAsyncHelper.checkEmail(email, new HttpDataAsyncHelper.Callback() {
            @Override
            public void onSuccess(Bundle data) {
                if (data.getString("code").equals("0")) {
                    showEmailTip(getString(R.string.string_this_email_have_been_regist_try_again));
                    verifiedEmail = "";
                } else {
                    showEmailTip("");
                    verifiedEmail = email;
                }
            }

            @Override
            public void onError(Exception error) {
                showEmailTip(getString(R.string.string_register_no_response_fail));
                verifiedEmail = "";
            }
        });
    }

    private void openContract() {
        Intent intent = new Intent(RegistAccountByEmailActivity.this,
                RegistingContractActivity.class);
        startActivity(intent);
    }

    /**
     * Runs each check in order and stops at the first failure; apart from the tips the checks
     * show, it gives no other message. Because validateEmail starts a new server check, a submit
     * made before an earlier check of the same text has succeeded returns without registering.
     */
    private void submitRegister() {
        if (!validateEmail()) {
            return;
        }
        // The email must have passed the server check and still match the field; text edited after
        // the check no longer equals the stored value.
        if (verifiedEmail == null || verifiedEmail.length() == 0
                || !verifiedEmail.equals(emailInput.getText().toString())) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        if (!validatePasswordAgain()) {
            return;
        }
        if (confirmedPassword == null || confirmedPassword.length() == 0) {
            return;
        }
        // The agreement tip is the only error this method sets itself.
        if (!agreeCheckBox.isChecked()) {
            agreementTip.setText(getString(R.string.string_read_agreement_disclaimer));
            return;
        } else {
            agreementTip.setText("");
        }
        RegistAccountInfo registInfo = new RegistAccountInfo();
        
        
        registInfo.email = StringUtils.changeEmailFormat(verifiedEmail);
        registInfo.password = confirmedPassword;


        // Posting message 10 makes registerAccount run later on the handler's thread, after this
        // click handler returns.
        Message mes = handler.obtainMessage();
        mes.what = 10;
        mes.obj = registInfo;
        handler.sendMessage(mes);
    }

    /**
     * Shows the loading frame through message 41, then runs UserProfileService.register on the
     * shared fixed thread pool so the UI thread is not blocked. The listener posts the result code
     * as message 15 with the code in arg1, so handleRegisterResult runs on the handler's thread.
     */
    private void registerAccount(final RegistAccountInfo info){
        handler.sendEmptyMessage(41);
        if (info != null) {
            TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    UserProfileService.getInstance().register(info.email, info.password, new SelectIndexListener() {
                        @Override
                        public void onIndexSelected(int result) {

                            Message mes = handler.obtainMessage();
                            mes.what = 15;
                            mes.arg1 = result;
                            handler.sendMessage(mes);

                        }
                    });
                }
            });
        }
    }

    /**
     * Finishes other activities through App.finishActivitiesExcept, opens LoginActivity with the
     * checked email and confirmed password as extras, and then finishes this screen.
     */
    private void goToLogin() {
        App.finishActivitiesExcept("com.priberio.ui.activity.RegistAccoutByTelNumberActivity");

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from", "RegistAccoutActivity");
        intent.putExtra("RegistAccountByEmailActivity",verifiedEmail);
        intent.putExtra("RegistAccoutByEmailActivityPassword",confirmedPassword);
        startActivity(intent);
        finish();
    }

    /**
     * Hides the loading frame with message 42 first, so it closes for every code. Code 12 shows
     * the success toast and goes to login; 19, 13, 11 and 14 each show their own failure toast;
     * any other code only hides the loading frame.
     */
    public void handleRegisterResult(int returnCode) {
        handler.sendEmptyMessage(42);
        switch (returnCode) {
            case 12:
                MyToastUtil.getInstance().showCustomToastOnCenter(
                        getString(R.string.string_register_success));
                goToLogin();
                break;
            case 19:
            	MyToastUtil.getInstance().showToastOnButtom(
                        getString(R.string.string_register_account_result_fail_status_fail));
            	break;
            case 13:
                MyToastUtil.getInstance().showToastOnButtom(
                        getString(R.string.string_register_exists_fail));
                break;
            case 11:
                MyToastUtil.getInstance().showToastOnButtom(
                        getString(R.string.string_register_no_response_fail));
                break;
            case 14:
                MyToastUtil.getInstance().showToastOnCenter(
                        getString(R.string.string_register_fail));
                break;
            default:
                break;
        }
    }


    /**
     * Carries the formatted email and the password from submitRegister to registerAccount inside a
     * handler message.
     */
    class RegistAccountInfo {
        public String email;
        public String password;
    }

    /**
     * Clears the agreement tip only when the box becomes checked; unchecking it shows no tip until
     * the next submit.
     */
    CompoundButton.OnCheckedChangeListener agreeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (agreeCheckBox.isChecked()) {
                agreementTip.setText("");
            }
        }
    };

    /**
     * The same input-type switch as the layout click, for both password fields: plain text when
     * checked, masked text when unchecked.
     */
    CompoundButton.OnCheckedChangeListener showPasswordListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (showPasswordCheckBox.isChecked()) {
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordAgainInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordAgainInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    };
    /**
     * Each watcher clears its field's tip on every change, so an old error does not stay up while
     * the user edits.
     */
    private TextWatcher emailWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            showEmailTip("");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };
    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            showPasswordTip("");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private TextWatcher passwordAgainWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            showPasswordAgainTip("");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Each focus listener checks its field when focus leaves it.
     */
    private View.OnFocusChangeListener emailFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                validateEmail();
            }
        }

    };

    private View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                validatePassword();
            }
        }
    };

    private View.OnFocusChangeListener passwordAgainFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                validatePasswordAgain();
            }
        }
    };

    /**
     * Created on the main thread, so messages from the pool thread and from submitRegister are
     * handled there. Messages 10 and 65 start registration, 15 handles the result, 41 shows the
     * loading frame and 42 hides it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10:
                    if (msg.obj != null) {
                        registerAccount((RegistAccountInfo) msg.obj);
                    }
                    break;
                case 15:
                    handleRegisterResult(msg.arg1);
                    break;
                case 65:
                    if (msg.obj != null) {
                        registerAccount((RegistAccountInfo) msg.obj);
                    }
                    break;
                case 41:
                    // A new animation is loaded each time and started at once on the loading
                    // image.
                    loadingAnimation3 = AnimationUtils.loadAnimation(RegistAccountByEmailActivity.this,
                            R.anim.dialog_loading_animation);
                    loadingFrame3.setVisibility(View.VISIBLE);
                    loadingImage3.setAnimation(loadingAnimation3);
                    loadingAnimation3.startNow();
                    break;
                case 42:
                    if (loadingImage3 != null) {
                        loadingImage3.clearAnimation();
                        loadingFrame3.setVisibility(View.GONE);
                    }
                    break;
            }
        };

    };

}
