/*
 * Signs the user in to the XMPP server with a typed account and password, or with a third-party
 * profile that is looked up, registered if needed and bound on the server. Typed credentials go
 * through loginWithCredentials, which runs an AsyncTask that connects, logs in and turns
 * exceptions into small integer statuses; when the second user type is selected, loginByErp first
 * queries the user id over HTTP and then takes the same path. The credential path and the
 * third-party xmppLogin both post message 9 with their status to the Handler, whose
 * handleLoginResult saves the account and opens ScanningActivity on success or shows a toast.
 * Shared state includes AppGlobals.debugMode, which picks the third argument of
 * XmppConnectionManager.login, loginAccount, which must be set before the result arrives, and one
 * reused wait dialog.
 */
package com.priberio.qccheck.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.priberio.net.endpoints.ServerUrls;
import com.priberio.qccheck.App;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.core.http.HttpDataAsyncHelper;
import com.priberio.qccheck.core.task.BackgroundTasks;
import com.priberio.qccheck.http.ApiService;
import com.priberio.qccheck.modules.pojo.ApkUpdateInfo;
import com.priberio.qccheck.modules.pojo.CodeEntry;
import com.priberio.qccheck.modules.pojo.QQUsersInfor;
import com.priberio.qccheck.modules.pojo.PribeRio_User;
import com.priberio.qccheck.modules.pojo.UserBindingInfo;
import com.priberio.qccheck.modules.pojo.WechatUsersInfor;
import com.priberio.qccheck.modules.pojo.WeiboUsersInfor;
import com.priberio.qccheck.sample.modle.UserTypeResponse;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.ui.dialog.SelectIndexListener;
import com.priberio.qccheck.ui.view.widget.SpinnerView;
import com.priberio.qccheck.util.BitmapUtil;
import com.priberio.qccheck.util.FileManager.FileListener;
import com.priberio.qccheck.util.MyToastUtil;
import com.priberio.qccheck.util.PreUtils;
import com.priberio.qccheck.util.PxUtils;
import com.priberio.qccheck.util.SpUtil;
import com.priberio.qccheck.util.StringUtils;
import com.priberio.qccheck.util.SystemUtils;
import com.priberio.qccheck.util.UtilListener.OnPreYUtilsListener;
import com.priberio.qccheck.util.VcardUtil;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.util.settingManager.SettingManager;
import com.priberio.qccheck.xmpp.manager.UserProfileService;
import com.priberio.qccheck.xmpp.manager.XmppConnectionManager;

import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.sasl.SASLError;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends TitleBarActivity {

	private ProgressBar progressBar = null;
	private ProgressDialog loginProgressDialog = null;
	private ProgressDialog waitProgressDialog = null;
	private RelativeLayout weiboLoginLayout, wechatLoginLayout, qqLoginLayout;
	private ImageView loadingImage2;
	private FrameLayout loadingFrame2;
	private Animation loadingAnimation2 = null;
	private ApkUpdateInfo apkUpdateInfo = null;
	private boolean isPendingLogin = false;
	private int statusCode = 0;
	/**
	 * Most recent login task, kept so that a new login can cancel one that is still running.
	 */
	private AsyncTask<String, Integer, Integer> loginTask = null;
	/**
	 * Replaced in initData by the list from PreUtils.loadLoginHistory; loadHeadIconName searches
	 * its key and name fields to find the avatar for a typed account.
	 */
	private ArrayList<CodeEntry> loginHistory = new ArrayList<>();
	/**
	 * Working profile card: seeded from AppGlobals.myVCard, filled with the third-party nickname,
	 * sex and icon, then copied back before it is saved.
	 */
	private VCard userVCard = new VCard();
	private static final String TAG = "LoginActivity";
	/**
	 * Prefill values taken from the launching intent; both stay empty unless the activity was
	 * started from the registration screen.
	 */
	private String username = "";
	private String password = "";
	private ImageView headImageView;
	private CheckBox showPasswordCheckBox;
	private String fromActivity = "";
	/**
	 * Account of the login in flight; handleLoginResult saves it as user_id on success, so it must
	 * be set before the task starts.
	 */
	private String loginAccount;
	/**
	 * Created on the first showLoadingDialog call and reused after that.
	 */
	private AlertDialog waitDialog2 = null;
	private DisplayImageOptions imageOptions;
	private ImageLoadingListener imageLoadingListener = new FadeInImageListener();
	private SpinnerView userTypeSpinner;
	private boolean isUnauthorizedUser;
	/**
	 * True only while the second spinner item is selected; onClick then sends the login button to
	 * loginByErp.
	 */
	private boolean isSkechersUser;
	private TextView outsideNetworkHint;

	HttpDataAsyncHelper.Callback bindingInfoCallback = new HttpDataAsyncHelper.Callback() {

		@Override
		public void onSuccess(Bundle data) {
			UserBindingInfo info = (UserBindingInfo) data.get("UserBindingInfo");
			if (info != null && info.phoneNumber != null) {
				SettingManager.getInstance().setBoundTelPhone(info.phoneNumber);
				SettingManager.getInstance().setBoundTelPhoneflag(true);
			}
		}

		@Override
		public void onError(Exception e) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyConfig();
		addContentView(R.layout.login_view);
		PreUtils.registerUserListListener(userListListener);
		initReceiverAndAnimations();
		initViews2();
		initData();
		addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        removeActivity(this);
		// Pairs with the registration in onCreate so PreUtils stops calling into a destroyed
		// activity.
		PreUtils.unRegisterUserListListener(userListListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app offline whenever this screen is shown; in this class only the third-party
		// shortcut in thirdPartyLogin sets it back to true.
		AppGlobals.isOnline = false;
		Mylog.d(TAG, "dismissDropDown");
		// Message 42 closes any wait dialog left over from an earlier attempt.
		handler.sendEmptyMessage(42);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the wait dialog again when the screen leaves view, so it is not still showing on
		// return.
		handler.sendEmptyMessage(42);
	}
	
	private void initReceiverAndAnimations() {
		// Only a from extra equal to RegistAccoutActivity, after trimming, yields prefilled
		// values. The email extras are read after the phone ones, so they win when both are
		// present. Every other case clears username and leaves password empty.
		if(getIntent().getStringExtra("from")!=null) {
			fromActivity = getIntent().getStringExtra("from");
			if(fromActivity.trim().equals("RegistAccoutActivity")) {   //从RegistAccountByTel返回的
				if(getIntent().getStringExtra("RegistAccoutByTelNumberActivity")!=null) {
					username = getIntent().getStringExtra("RegistAccoutByTelNumberActivity");
					password = getIntent().getStringExtra("RegistAccoutByTelNumberActivity_Password");
				}
				if(getIntent().getStringExtra("RegistAccountByEmailActivity")!=null) {   //从RegistAccountByEmail返回的
					username = getIntent().getStringExtra("RegistAccountByEmailActivity");
					password = getIntent().getStringExtra("RegistAccoutByEmailActivityPassword");
				}
			}else{    
				username = "";
			}
		}else {
			username = "";
		}
	}
	
	private void applyConfig() {
		BaseTitleActivityConfig config = new BaseTitleActivityConfig();
		config.setTitleBarIsShow(false);
		setConfig(config);
	}

	private TextView userNameView;
	private EditText passwordView;
	private Button loginButton;
	private TextView registerView;
	private TextView forgotPasswordView;
	private String thirdPartyUserId = null;
	
	private LinearLayout returnMainLayout;
	
	private void initViews2() {
		userNameView = (TextView) findViewById(R.id.login_user_name);
		outsideNetworkHint = ((TextView)findViewById(R.id.tv_is_waiwang));
		passwordView = (EditText) findViewById(R.id.login_user_password);
		loginButton = (Button) findViewById(R.id.login_btn);
		registerView = (TextView) findViewById(R.id.login_register_user);
		forgotPasswordView = (TextView) findViewById(R.id.login_fowgot_pwd);
		headImageView = (ImageView) findViewById(R.id.login_user_head_img);
		qqLoginLayout = (RelativeLayout) findViewById(R.id.qq_third_login);
		wechatLoginLayout = (RelativeLayout) findViewById(R.id.wechat_third_login);
		weiboLoginLayout = (RelativeLayout) findViewById(R.id.weibo_third_login);
		loadingFrame2 = (FrameLayout) findViewById(R.id.loading_frame);
		loadingImage2 = (ImageView) findViewById(R.id.loading_img);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.is_show_password_button);
		returnMainLayout = (LinearLayout) findViewById(R.id.ll_return_main);

		// All these clicks are handled by this activity's onClick, which switches on the view id.
		loginButton.setOnClickListener(this);
		registerView.setOnClickListener(this);
		forgotPasswordView.setOnClickListener(this);
		qqLoginLayout.setOnClickListener(this);
		wechatLoginLayout.setOnClickListener(this);
		weiboLoginLayout.setOnClickListener(this);
		returnMainLayout.setOnClickListener(this);
		
		// Leaving the user name field starts an avatar lookup for the typed account.
		userNameView.setOnFocusChangeListener(focusChangeListener);
		
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showPasswordCheckBox.setChecked(isChecked);
				// Switches the input type between visible text and masked password; the typed text
				// is kept.
				if (isChecked){
					passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		// The placeholder shows while loading and on failure, images are cached in memory and on
		// disk, and corners are rounded with a radius of 51 dp converted to pixels.
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_icon_with_blue_circle_background)
			.showImageForEmptyUri(R.drawable.pictures_no)
			.showImageOnFail(R.drawable.user_icon_with_blue_circle_background)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(PxUtils.dpToPx(51, LoginActivity.this)))
			.build();
		
		userTypeSpinner = (SpinnerView) findViewById(R.id.as_user_type);
		userTypeSpinner.setPopupBackground(R.color.TextColorWhite);
		userTypeSpinner.setText(getString(R.string.consumer));

		//创建一个数据源
		final ArrayList<String> userTypes = new ArrayList<>();
		userTypes.add(getString(R.string.consumer));
		userTypes.add(getString(R.string.skechers));

		//实例化适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.listview_item_receiving_shop_spring, R.id.tv_1, userTypes);
		userTypeSpinner.setAdapter(adapter);
		// 下拉框item点击事件
		userTypeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String content = userTypes.get(i);
                userTypeSpinner.setText(content);
                // Index 1 stores user_type 1 and routes login through loginByErp; any other index
                // stores 0 and uses the plain credential login.
                if (i == 1) {
                	//from erp
					SpUtil.putString(LoginActivity.this, "user_type", "1");
					isSkechersUser = true;
                } else {
					SpUtil.putString(LoginActivity.this, "user_type", "0");
					isSkechersUser = false;
                }
                userTypeSpinner.dismissPopup();
            }
        });
		// Every creation resets to the first type and clears the stored user_type, matching the
		// consumer text set above, so an earlier choice is not carried over.
		isSkechersUser = false;
		//remove usertype
		SpUtil.putString(LoginActivity.this, "user_type", "");
	}
	
	private void initData() {
		if ("im.example".equals("im.example")) {
			outsideNetworkHint.setVisibility(View.GONE);
		}else{
			outsideNetworkHint.setVisibility(View.VISIBLE);
		}
		loginHistory.clear();
		loginHistory = PreUtils.loadLoginHistory(LoginActivity.this);
		// Clears the bound-phone flag when the stored number is null or empty.
		if(SettingManager.getInstance().getBoundTelPhone()==null||SettingManager.getInstance().getBoundTelPhone().isEmpty()){
			SettingManager.getInstance().setBoundTelPhoneflag(false);
		}
		// A name handed over from registration is shown as is; otherwise message 26 runs
		// loadHeadIconName with an empty key through the handler.
		if(username!=null&&username.trim().length()>0){ //一般是从注册界面返回的
			userNameView.setText(username);
		}else{
			Message msg = handler.obtainMessage();
			msg.what = 26;
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}
		
		if(password!=null&&password.trim().length()>0){
			passwordView.setText(password);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:
			
			finish();
			break;
		case R.id.ll_return_main:
			goToScanning();
			break;
		case R.id.login_btn:
			// Both fields are trimmed, so input made only of spaces counts as empty and shows the
			// empty-field toast.
			String userName = userNameView.getText().toString().trim();
			String pass = passwordView.getText().toString().trim();

			if (userName.length() == 0 || pass.length() == 0) {

				MyToastUtil.getInstance().showToastOnCenter(getString(R.string.string_login_name_pwd_empty_hit));

			} else  {
				if (isSkechersUser) {
					loginByErp();
				} else {
					// With debugMode false, runLogin passes true as the third login argument, the
					// credential path.
					AppGlobals.debugMode = false;
					loginWithCredentials(userName, pass);
				}
			}
			break;
		case R.id.login_register_user:
			startRegister();
			break;
		case R.id.login_fowgot_pwd:
			startForgotPassword();
			break;
		case R.id.qq_third_login:
			// Message 41 shows the wait dialog first; the platform id message is queued right
			// behind it.
			handler.sendEmptyMessage(41);
			handler.sendEmptyMessage(72);
			break;
		case R.id.wechat_third_login:
			handler.sendEmptyMessage(41);
			handler.sendEmptyMessage(73);
			break;
		case R.id.weibo_third_login:
			handler.sendEmptyMessage(41);
			handler.sendEmptyMessage(74);
			break;
		}
	}
	
	private void startRegister() {
		Intent intent = new Intent(LoginActivity.this, RegistAccountByEmailActivity.class);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result that carries the registered user name updates the fields. The
		// password field gets the stored password, which is empty unless the launching intent
		// supplied one. The request code is not checked.
		if (resultCode == RESULT_OK) {
			if(data.getStringExtra("username_from_RegistAccout_activity")!=null){
				username = data.getStringExtra("username_from_RegistAccout_activity");
				userNameView.setText(username);
				passwordView.setText(password);
			}
		}
	}
	
	private void startForgotPassword() {
		Intent i = new Intent(LoginActivity.this, FogotPasswordByEmailActivity.class);
		startActivity(i);
	}
	
	private void showLoadingDialog() {
        // A fresh view and animation are inflated on each call, but the dialog is built once and
        // only its view is swapped, so repeated calls do not stack copies of this dialog.
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.log_wait_dialog, null);

        ImageView imageview = (ImageView) dialogView.findViewById(R.id.imageview_load);
        Animation loadingAnimation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.dialog_loading_animation);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        // 显示动画
        imageview.startAnimation(loadingAnimation);

        AlertDialog.Builder waitDialog = new AlertDialog.Builder(LoginActivity.this);
        
        if(waitDialog2==null){
        	waitDialog2 = waitDialog.create();
        	// 点击对话框外部可取消
        	waitDialog2.setCanceledOnTouchOutside(true);
        }
        waitDialog2.setView(dialogView, 0, 0, 0, 0);
        if (!waitDialog2.isShowing()) {
        	waitDialog2.show();
        }
    }
	
	private void dismissLoadingDialog() {
		// Expects showLoadingDialog to have created the dialog; the login task shows it in
		// onPreExecute before any path reaches here.
		waitDialog2.dismiss();
	}
	
	private void loginWithCredentials(String account, String pwd) {
		// isNetAviable is called with true, and the method returns without starting a task when it
		// reports no network.
		if (!SystemUtils.isNetAviable(this, true)) {
			return;
		}
		
		// An existing authenticated session is dropped before a new login, so the task starts from
		// a fresh connection.
		if (XmppConnectionManager.getInstance().getConnection().isAuthenticated()) {
			try {
				XmppConnectionManager.getInstance().disconnect();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
		
		// cancel(true) may interrupt the old task's thread, and that task's onCancelled closes the
		// dialog.
		if (loginTask != null && !loginTask.isCancelled()) {
			loginTask.cancel(true);
		}
		loginTask = createLoginTask();
		loginAccount = account;
		// The array is handed to runLogin as params, which rewrites element 0 in place.
		loginTask.execute(new String[] { account, pwd });
	}

	private AsyncTask<String, Integer, Integer> createLoginTask() {

		return new AsyncTask<String, Integer, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				return runLogin(params);
			}

			@Override
			protected void onPostExecute(Integer result) {
				onPostLogin(result);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				handleProgress(values);
			}
			
			@Override
			protected void onCancelled() {
				dismissLoadingDialog();
				super.onCancelled();
			}

			// Runs on the main thread after doInBackground; the status goes out as message 9, so
			// the credential and third-party paths share handleLoginResult.
			protected void onPostLogin(Integer result) {
				dismissLoadingDialog();
				super.onPostExecute(result);
				
				Message msg = handler.obtainMessage();
				msg.what = 9;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			protected void handleProgress(Integer... values) {
				super.onProgressUpdate(values);
			}

			protected Integer runLogin(String... params) {
				Mylog.e(TAG,"AsyncTask  doInBackground is YES!!!");
				// Starts at 8, so a ConnectionException, which leaves status untouched, is
				// reported as the timeout result.
				int status = 8;
				try {
					// Any existing connection is dropped and reopened before login.
					if (XmppConnectionManager.getInstance().getConnection().isConnected()) {
						XmppConnectionManager.getInstance().getConnection().disconnect();
					}
					XmppConnectionManager.getInstance().connect();
					boolean isAuthenticated = XmppConnectionManager.getInstance().getConnection().isAuthenticated();
					// If connect left the session authenticated as the typed account, login is
					// skipped and success returned; the name compared is what getIndexName derives
					// from the connection user.
					if (isAuthenticated) {
						String index = StringUtils.getIndexName(XmppConnectionManager.getInstance().getConnection().getUser());
						String inputName = params[0];
						if (index.equals(inputName)) {
							return 4;
						}
					}
					
					// changeEmailFormat is applied only after that comparison, so the early check
					// uses the raw input.
					params[0] = StringUtils.changeEmailFormat(params[0]);
					Mylog.e(TAG, "isThirdLogin = "+AppGlobals.debugMode); // 如果是false，说明是email & password方式登录
					// debugMode is set to true by checkThirdPartyAccount for a bound account and
					// to false by onClick and loginByErp, so it picks the third login argument per
					// path.
					if (AppGlobals.debugMode) {
						XmppConnectionManager.getInstance().login(params[0], params[1], false);
					} else {
						XmppConnectionManager.getInstance().login(params[0], params[1], true);
					}
					status = 4;
				} catch (XMPPException e) {
					Mylog.e("XMPPException", e.getMessage());
					// XMPP errors map through an intermediate code: not_authorized gives 401 and
					// status 5, remote_server_timeout gives 504 and status 7, and any other
					// condition or a null error leaves code 0 and status 6.
					if (e instanceof XMPPException.XMPPErrorException) {
						XMPPError error = ((XMPPException.XMPPErrorException) e).getXMPPError();
						int code = 0;
						if (error != null) {
							if (error.getCondition() == XMPPError.Condition.not_authorized) {
								code = 401;
							} else if (error.getCondition() == XMPPError.Condition.remote_server_timeout) {
								code = 504;
							}
						}
						switch (code) {
						case 401:
							status = 5;
							break;
						case 504:
							status = 7;
							break;
						case 408:
							status = 8;
							break;
						default:
							status = 6;
							break;
						}
					} else if (e instanceof SASLErrorException) {
						// SASL failures give status 5 only for not_authorized; every other SASL
						// error gives 6.
						SASLError error = ((SASLErrorException) e).getSASLFailure().getSASLError();
						if (error == SASLError.not_authorized) {
							status = 5;
						} else {
							status = 6;
						}
					} else {
						status = 6;
					}
				} catch (SmackException.ConnectionException e) {
					e.printStackTrace();
					Mylog.e("ConnectionException", e.getMessage());
				} catch (SmackException e) {
					e.printStackTrace();
					Mylog.e("SmackException", e.getMessage());
					status = 6;
				} catch (IOException e) {
					e.printStackTrace();
					Mylog.e("IOException", e.getMessage());
					status = 6;
				} catch (InterruptedException e) {
					e.printStackTrace();
					status = 6;
				}
				
				return status;
			}

		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled. With fewer than two tracked activities the screen
		// closes; with exactly two it removes itself from App.activities and opens
		// ScanningActivity with a fade before closing; with more it closes. The event is consumed
		// in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (App.activities.size() < 2) {
                finish();
            } else if (App.activities.size() == 2) {
                App.removeActivity(this);

                startActivity(new Intent(LoginActivity.this, ScanningActivity.class));
                LoginActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
                finish();
			}else {
                finish();
            }
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class ThirdLoginInfo implements Serializable {
		String createdAt = null;
		String username = null; 
		String password = null;
	}
	
	// 4 = accepted, 5 = not authorized, 8 = timeout, anything else = failure
	private void handleLoginResult(int result) {
		// The default arm sits before case 8, but every arm breaks, so the order has no effect;
		// statuses 6 and 7 fall into default.
		switch (result) {
		case 4:
			// Success stores the account and an online flag in preferences before the scanning
			// screen opens.
			SpUtil.putString(LoginActivity.this, "user_id", loginAccount);
            SpUtil.putBoolean(LoginActivity.this, "is_online", true);
			goToScanning();
			break;
		case 5:
			MyToastUtil.getInstance().showToastOnButtom(getString(R.string.string_login_auth_error));
			handler.sendEmptyMessage(42);
			break;
		default:
			MyToastUtil.getInstance().showToastOnButtom(getString(R.string.string_login_fail_error));
			handler.sendEmptyMessage(42);
			break;
		case 8:
			MyToastUtil.getInstance().showCustomToastOnCenter(getString(R.string.string_request_timeout_error));
			handler.sendEmptyMessage(42);
			break;
		}
	}
	
	private void goToScanning() {
        Intent intent = new Intent(LoginActivity.this, ScanningActivity.class);
        // CLEAR_TOP brings an existing ScanningActivity forward and finishes the activities above
        // it in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void loadHeadIconName(String key) {
		// Searches loginHistory in order for the first entry whose key equals the normalized
		// account and uses that entry's name as the file part of the avatar URL. A key that is
		// null or empty after normalizing returns without loading. With no match, iconName stays
		// empty and only the base URL is requested.
		String iconName = "";
		key = StringUtils.changeEmailFormat(key);
		if (key == null || key.equals("")) {
			return;
		}
		for(int i=0; i< loginHistory.size(); i++) {
			if(key.equals(loginHistory.get(i).key)) {
				iconName = loginHistory.get(i).name;
				break;
			}
		}
		ImageLoader.getInstance().displayImage("http://file.example/"+iconName, headImageView, imageOptions, imageLoadingListener);
	}
	
	/**
	 * The URL list is static and synchronized, so it is shared by all listeners and outlives this
	 * activity. Each URL fades in over 500 ms on its first completed load only, and later loads
	 * show without animation. The list only grows, by one entry per distinct URL.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		static final List<String> animatedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String url, View view, Bitmap loadedBitmap) {
			// A null bitmap is not recorded, so a later successful load of that URL still
			// animates.
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !animatedUrls.contains(url);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					animatedUrls.add(url);
				}
			}
		}
	}

	/**
	 * Joins a per-platform prefix, the last three characters of the provider id and three random
	 * digits: platform 72 with id 123456789 gives qq_789 plus, say, 042, which makes qq_789042.
	 * The full id is kept in thirdPartyUserId for binding. An id shorter than three characters
	 * makes substring throw, and an unknown platform id returns an empty string.
	 */
	private String buildThirdPartyUsername(int platformID, Object object) {
		
		String userName = "";
		
		switch (platformID) {
		case 72:
			QQUsersInfor qqUsersInfor = (QQUsersInfor)object;
			String qq_open_id = qqUsersInfor.id;
			thirdPartyUserId = qqUsersInfor.id;
			int len = qq_open_id.length();
			qq_open_id = qq_open_id.substring(len-3, len);
			userName += "qq_";
			userName += qq_open_id;
			userName += randomDigits(3);
			break;
		case 73:
			WechatUsersInfor wechatUsersInfor = (WechatUsersInfor)object;
			String wechat_union_id = wechatUsersInfor.unionID;
			thirdPartyUserId = wechatUsersInfor.unionID;
			int len2 = wechat_union_id.length();
			wechat_union_id = wechat_union_id.substring(len2-3, len2);
			userName += "wechat_";
			userName += wechat_union_id;
			userName += randomDigits(3);
			break;
		case 74:
			WeiboUsersInfor weiBoUsersInfor = (WeiboUsersInfor)object;
			String weibo_id = weiBoUsersInfor.id;
			thirdPartyUserId = weiBoUsersInfor.id;
			int len3 = weibo_id.length();
			weibo_id = weibo_id.substring(len3-3, len3);
			userName += "weibo_";
			userName += weibo_id;
			userName += randomDigits(3);
			break;
		}
		
		return userName;
	}
	
	/**
	 * Appends len independent digits from SecureRandom as text, so leading zeros survive: len 3
	 * may give 007. A len of zero or less returns an empty string.
	 */
	private String randomDigits(int len) {
		
		String value = "";
		Random random = new SecureRandom();
		for (int i = 0; i < len; i++) {
			value += String.valueOf(random.nextInt(10));
		}
		
		return value;
	}
	
	/**
	 * The generated name and an 18-digit random password are registered. The index passed to the
	 * listener is used as the registration status by showThirdRegisterResult, and the captured
	 * name and password carry on to binding and login.
	 */
	private void thirdPartyRegister(int platformID, Object object) {
		String username = buildThirdPartyUsername(platformID, object);
		String password = randomDigits(18);
		UserProfileService.getInstance().register(username, password, new SelectIndexListener() {
			
			@Override
			public void onIndexSelected(int index) {
				showThirdRegisterResult(username, password, index, platformID, object);
			}
		});
	}
	
	private void checkThirdPartyAccount(String thirdPartyId, final int platformID, final Object object) {
		HttpDataAsyncHelper.querythirdpartybinding(thirdPartyId, new HttpDataAsyncHelper.Callback() {
			
			@Override
			public void onSuccess(Bundle data) {
				String code = data.getString("code");
				Mylog.e(TAG, "code = "+code);
				// The code string from the binding query picks the branch; a JSON error while
				// reading the data leaves username and password empty.
				if (code.equals("0")) { // 成功，账号绑定过
					updateVcardFromThirdParty(platformID, object);
					String table_data = data.getString("data");
					Mylog.e(TAG, "data = "+table_data);
					String username = "";
					String password = "";
					try {
						JSONObject jsonObject = new JSONObject(table_data);
						if (!jsonObject.isNull("username")) {
							username = jsonObject.getString("username");
						}
						if (!jsonObject.isNull("password")) {
							password = jsonObject.getString("password");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Mylog.e(TAG, "username = "+username);
					// Both stored values must be non-empty, otherwise nothing further happens. The
					// pair goes out as message 999 after 500 ms, with debugMode set to true so
					// that runLogin takes the third-party login variant.
					if (username.length() > 0 && password.length() > 0) {
						AppGlobals.debugMode = true;
						Message msg = new Message();
						msg.what = 999;
						msg.obj = username+":"+password;
						handler.sendMessageDelayed(msg, 500);
					}
				}else if(code.equals("1")) { // 账号没绑定过
					AppGlobals.debugMode = false;
					thirdPartyRegister(platformID, object);
				}else { // 查询失败
					AppGlobals.debugMode = false;
					handler.sendEmptyMessage(104);
				}
			}
			
			@Override
			public void onError(Exception e) {
				// A failed query shows the report-failure toast and closes the wait dialog opened
				// by the button press.
				handler.sendEmptyMessage(104);
				handler.sendEmptyMessage(42);
			}
		});
	}
	
    /**
     * Entered from handler message 75, with arg1 as the platform id and obj as that platform's
     * user info. The binding query uses unionID for 73 and id for 72 and 74. Unknown ids are
     * ignored.
     */
    public void onThirdPartyLogin(int platformID, Object objectFromThirdAuthPage) {
    	switch (platformID) {
		case 72:
			QQUsersInfor qqUsersInfor = (QQUsersInfor)objectFromThirdAuthPage;
			checkThirdPartyAccount(qqUsersInfor.id, platformID, qqUsersInfor);
			break;
		case 73:
			WechatUsersInfor wechatUsersInfor = (WechatUsersInfor)objectFromThirdAuthPage;
			checkThirdPartyAccount(wechatUsersInfor.unionID, platformID, wechatUsersInfor);
			break;
		case 74:
			WeiboUsersInfor weiBoUsersInfor = (WeiboUsersInfor)objectFromThirdAuthPage;
			checkThirdPartyAccount(weiBoUsersInfor.id, platformID, weiBoUsersInfor);
			break;
		}
    }
    
	public void showThirdRegisterResult(final String userName, final String password, int statusCode, final int platformID, final Object object) {
		Mylog.e(TAG, "showThirdRegisterResult : code = "+statusCode);
		// Status 13 retries registration, which draws a new name and password. Status 12 closes
		// the wait dialog, binds thirdPartyUserId to the new account and, on code 0, logs in. Any
		// other status is ignored.
		switch (statusCode) {
		case 13:
			thirdPartyRegister(platformID, object);
			break;
		case 12:
			handler.sendEmptyMessage(42);
			// 绑定第三方账号
			HttpDataAsyncHelper.bindThirdPartyAccount(userName, thirdPartyUserId, new HttpDataAsyncHelper.Callback() {
				
				@Override
				public void onSuccess(Bundle data) {
					String string = data.getString("code");
					if (string.equals("0")) {
						// 绑定成功，登录第三方账号
						thirdPartyLogin(userName, password, platformID, object);
						// Vcard中的信息修改为第三方登录的信息
						updateVcardFromThirdParty(platformID, object);
					}else {
						handler.sendEmptyMessage(112);
					}
				}
				
				@Override
				public void onError(Exception e) {
					handler.sendEmptyMessage(112);
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Without a network it returns at once. When the session is already authenticated as this
	 * username, it only refreshes the card, marks the app online and opens the scanning screen;
	 * otherwise the old session is dropped before xmppLogin.
	 */
	public void thirdPartyLogin(String username, String password, int platformID, Object object) {
		if (!SystemUtils.isNetAviable(this, true)) {
			return;
		}
		
		// 判断是否有账号登录过
		if (XmppConnectionManager.getInstance().getConnection().isAuthenticated()) {
			// 如果是同一账号直接登陆
			String index = StringUtils.getIndexName(XmppConnectionManager.getInstance().getConnection().getUser());
			if (index.equals(username)) {
				updateVcardFromThirdParty(platformID, object);
				AppGlobals.isOnline = true;
				goToScanning();
				return;
			}else {
				try {
					XmppConnectionManager.getInstance().disconnect();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			}
		}
		xmppLogin(username, password, platformID, object);
	}
	
	/**
	 * Runs on the caller's thread rather than in a task. Status starts at 6, and login is skipped
	 * when the connection is already authenticated as this name. The mapping follows runLogin,
	 * except that a SASL error other than not_authorized keeps 6 and a ConnectionException sets 8.
	 * The status goes out as message 9, and on success the card is refreshed.
	 */
	private void xmppLogin(String username, String password, int platformID, Object object) {
		String name = username;
		String pass = password;
		loginAccount = name;
		
		int status = 6;
		try {
			if (XmppConnectionManager.getInstance().getConnection().isConnected()){
				XmppConnectionManager.getInstance().getConnection().disconnect();
			}
			XmppConnectionManager.getInstance().connect();

			boolean isAuthenticated = XmppConnectionManager.getInstance().getConnection().isAuthenticated();
			if (!isAuthenticated
					|| !StringUtils.getIndexName(XmppConnectionManager.getInstance().getConnection().getUser()).equals(name)) {
				XmppConnectionManager.getInstance().login(name, pass, true);
			}
			status = 4;
		} catch (XMPPException e) {
			Mylog.e("XMPPException", e.getMessage());
			if (e instanceof XMPPException.XMPPErrorException) {
				XMPPError error = ((XMPPException.XMPPErrorException) e).getXMPPError();
				int code = 0;
				if (error != null) {
					if (error.getCondition() == XMPPError.Condition.not_authorized) {
						code = 401;
					} else if (error.getCondition() == XMPPError.Condition.remote_server_timeout) {
						code = 504;
					}
				}
				switch (code) {
				case 401:
					status = 5;
					break;
				case 504:
					status = 7;
					break;
				case 408:
					status = 8;
					break;
				default:
					status = 6;
					break;
				}
			}else if (e instanceof SASLErrorException) {
				SASLError error = ((SASLErrorException)e).getSASLFailure().getSASLError();
				if (error == SASLError.not_authorized) {
					status = 5;
				}
			}
		} catch (SmackException.ConnectionException e) {
			e.printStackTrace();
			Mylog.e("ConnectionException", e.getMessage());
			status = 8;
		} catch (SmackException e) {
			e.printStackTrace();
			Mylog.e("SmackException", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Mylog.e("IOException", e.getMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Message msg = handler.obtainMessage();
		msg.what = 9;
		msg.arg1 = status;
		handler.sendMessage(msg);
		if (status == 4) {
			updateVcardFromThirdParty(platformID, object);
		}
	}
	
	/**
	 * Seeds userVCard from AppGlobals.myVCard, then sets the nickname, a default signature and sex
	 * from the platform's user info, and starts the avatar upload, whose callback copies the card
	 * back and saves it. The upload callback passes the two cards in the opposite order to the
	 * call here. An unknown platform id only does the seeding.
	 */
	private void updateVcardFromThirdParty(int platformID, Object object) {
		
		VcardUtil.copyVcardValue(userVCard, AppGlobals.myVCard);
		switch (platformID) {
		case 72:
			QQUsersInfor finalQQUsersInfor = (QQUsersInfor)object;
			Mylog.e(TAG, "UpdateImforToVcard: finalQQUsersInfor = "+finalQQUsersInfor.nickname+finalQQUsersInfor.gender+finalQQUsersInfor.figureurl_qq_2);
			userVCard.setField(PribeRio_User.Item.NICK.name(), finalQQUsersInfor.nickname);
			userVCard.setField(PribeRio_User.Item.SIG.name(), getString(R.string.string_none));
			userVCard.setField(PribeRio_User.Item.SEX.name(), finalQQUsersInfor.gender);
			uploadAvatar(finalQQUsersInfor.figureurl_qq_2);
			break;
		case 73:
			WechatUsersInfor finalWeChatUsersInfor = (WechatUsersInfor)object;
			userVCard.setField(PribeRio_User.Item.NICK.name(), finalWeChatUsersInfor.nickname);
			userVCard.setField(PribeRio_User.Item.SIG.name(), getString(R.string.string_none));
			userVCard.setField(PribeRio_User.Item.SEX.name(), finalWeChatUsersInfor.sex);
			uploadAvatar(finalWeChatUsersInfor.headimgurl);
			break;
		case 74:
			WeiboUsersInfor finalWeiboUsersInfor = (WeiboUsersInfor)object;
			userVCard.setField(PribeRio_User.Item.NICK.name(), finalWeiboUsersInfor.nickName);
			userVCard.setField(PribeRio_User.Item.SIG.name(), getString(R.string.string_none));
			userVCard.setField(PribeRio_User.Item.SEX.name(), finalWeiboUsersInfor.gender);
			uploadAvatar(finalWeiboUsersInfor.iconUrl);
			break;
		}
	}
	
	/**
	 * Fetches the bitmap for the URL and saves it under ICONS_DIR, named with the current time in
	 * milliseconds. It then uploads the file in the background, tagged with the loading_img id.
	 * Any exception while fetching, saving or starting the upload is only printed, so the card
	 * keeps its old icon.
	 */
	public void uploadAvatar(String url) {
		Bitmap bm = BitmapUtil.URLToBitmap(url);
		String filePathString = "";
		try {
			filePathString = BitmapUtil.saveBitmapToSdcard(bm, StoragePaths.ICONS_DIR, "" + System.currentTimeMillis());
			
			BackgroundTasks.getInstance().uploadFileAsync(R.id.loading_img, filePathString, new FileListener() {
				
				@Override
				public void onUpload(int viewId, int reqIndex, String fileName) {
					// Uploads tagged with any other view id are ignored, so only this request
					// changes the card.
					if (viewId != R.id.loading_img) {
						return;
					}
					
					// The uploaded file name becomes the ICON field. The merged card is copied
					// into AppGlobals.myVCard and saved through VCardManager on the current
					// connection; save failures are only printed.
					userVCard.setField(PribeRio_User.Item.ICON.name(), fileName);
					VcardUtil.copyVcardValue(AppGlobals.myVCard, userVCard);
					
					Mylog.e(TAG ,"************************ 获取第三方登录的资料，并设置到——IMConfig.im_vcard ************************");
					Mylog.e(TAG ,"IMConfig.im_vcard.getField(PribeRio_User.Item.ICON.name()) = "+AppGlobals.myVCard.getField(PribeRio_User.Item.ICON.name()));
					try {
						VCardManager.getInstanceFor(XmppConnectionManager.getInstance().getConnection()).saveVCard(AppGlobals.myVCard);
					} catch (SmackException.NoResponseException e) {
						e.printStackTrace();
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					} catch (XMPPException.XMPPErrorException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Message msg = handler.obtainMessage();
			msg.what = 28;
			msg.obj = s.toString();
			handler.sendMessage(msg);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			
		}
	};
	
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus)
			{
				String userAccount = userNameView.getText().toString();
				loadHeadIconName(userAccount);
			}
		}
	};
	
	/**
	 * PreUtils reports whether its saved user list is empty; when it is, message 998 resets the
	 * name to username and clears the password.
	 */
	private OnPreYUtilsListener userListListener = new OnPreYUtilsListener()
	{
		@Override
		public void processListIsEmptyFlag(boolean listIsEmpty)
		{
			if (listIsEmpty) {
				handler.sendEmptyMessage(998);
			}
		}
	};
	
	/**
	 * UI work passes through these numeric codes: 9 delivers a login status, 41 shows the wait
	 * dialog, and 42, 107, 108 and 109 close it. 75 starts the third-party check, 999 carries a
	 * colon-joined account and password, and 104 shows a report-failure toast. 26 reloads the
	 * avatar with an empty key, 28 clears the password and 998 resets the fields. Codes without a
	 * case are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				handleLoginResult(msg.arg1);
				break;
			case 998:
				userNameView.setText(username);
				passwordView.setText("");
				break;
			case 28:
				if(passwordView!=null){
					passwordView.setText("");
				}
				break;
			case 41:
				showLoadingMessage();
				break;
			case 107:
				dismissWaitDialog2();
				break;
			case 42:
				dismissWaitDialog2();
				break;
			case 75:
				int platformID = msg.arg1;
				onThirdPartyLogin(platformID, msg.obj);
				break;
			case 108:
				dismissWaitDialog2();
				break;
			case 109:
				dismissWaitDialog2();
				break;
			case 999:
				// The pair was joined as username:password, so element 0 is the name and element 1
				// the password.
				String userPassword = (String)msg.obj;
				String[] arrays = userPassword.split(":");
				loginWithCredentials(arrays[0], arrays[1]);
				break;
			case 104:
				MyToastUtil.getInstance().showToastOnCenter(getString(R.string.string_report_fail));
				break;
			case 26:
				int index = msg.arg1;
				loadHeadIconName("");
				break;
			default:
				break;
			}
		}
	};

	private void showLoadingMessage() {
		String waitLoginString = getString(R.string.string_loading);
		showWaitDialog(waitLoginString);
	}

	/**
	 * 关闭信息的loading效果
	 */
	private void dismissWaitDialog2() {
		dismissWaitDialog();
	}
	
	/**
	 * Checks the trimmed fields, then queries the user id through a Retrofit service that is built
	 * on each call from ServerUrls.getBaseUrl with a Gson converter. Only the user id is sent; the
	 * password is used later by loginWithCredentials.
	 */
	private void loginByErp() {
		//检查输入用户名和密码
		String userName = userNameView.getText().toString().trim();
		String pass = passwordView.getText().toString().trim();



		if (userName.length() == 0 || pass.length() == 0) {
			MyToastUtil.getInstance().showToastOnCenter(getString(R.string.string_login_name_pwd_empty_hit));

		} else {
			
			String erpUrl = ServerUrls.getBaseUrl();
			ApiService service = new Retrofit.Builder().baseUrl(erpUrl)
					.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build().create(ApiService.class);
			HashMap<String, String> map = new HashMap<>();
			map.put("userid", userName);
			service.queryErpUserInfo(map).enqueue(new retrofit2.Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					try {
						// The wait dialog closes before the response is inspected. Retrofit on
						// Android runs this callback on the main thread, so toasts can be shown
						// directly.
						dismissWaitDialog();
						if (response.code() == 200) {
							// The body is parsed with fastjson into UserTypeResponse; a read or
							// parse failure falls into the catch and shows the connection toast.
							String json = response.body().string();
							UserTypeResponse type = JSON.parseObject(json, UserTypeResponse.class);
							// A result code equal to this fixed value stops the login with the
							// unauthorized-id message; any other code goes on to the credential
							// login.
							if ("EU000001".equals(type.getResultCode())) {
								isUnauthorizedUser = false;
								Toast.makeText(LoginActivity.this, R.string.unauthorized_login_id, Toast.LENGTH_SHORT).show();
							} else {
								//检查输入用户名和密码
								String userName = userNameView.getText().toString().trim();
								String pass = passwordView.getText().toString().trim();



								if (userName.length() == 0 || pass.length() == 0) {
									MyToastUtil.getInstance().showToastOnCenter(getString(R.string.string_login_name_pwd_empty_hit));

								} else  {
									AppGlobals.debugMode = false;
									loginWithCredentials(userName, pass);
								}
							}
						} else {
							// A non-200 response shows the connection error instead of logging in.
							Toast.makeText(LoginActivity.this, R.string.string_erp_connection_exception, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(LoginActivity.this, R.string.string_erp_connection_exception, Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					// A transport failure shows the generic login failure toast.
					Toast.makeText(LoginActivity.this, getString(R.string.string_login_fail_error), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
