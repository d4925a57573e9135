/*
 * Shows the user's profile screen: display name, avatar, user type, and rows for the profile,
 * about, update check and logout or exit. onCreate sets up the title bar, attaches the layout,
 * binds the row listeners, fills the name from AppGlobals, then draws the avatar. refreshAvatar
 * depends on the name already being set, because it treats the "not logged in" text as signed out.
 * onResume redraws the avatar and the user type. onClick handles both row taps and dialog buttons:
 * it clears the AppGlobals session fields and disconnects XMPP, then either opens login or stops
 * the core service and ends the process.
 */
package com.priberio.qccheck.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.priberio.qccheck.App;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.config.AppUpdateChecker;
import com.priberio.qccheck.modules.pojo.PribeRio_User;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.ui.service.CoreServeice;
import com.priberio.qccheck.util.BitmapUtil;
import com.priberio.qccheck.util.PreUtils;
import com.priberio.qccheck.util.SpUtil;
import com.priberio.qccheck.util.SystemUtils;
import com.priberio.qccheck.util.VcardUtil;
import com.priberio.qccheck.xmpp.manager.XmppConnectionManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * The activity is its own click listener, so every row and dialog button lands in onClick and is
 * told apart by view id.
 */
public class PersonalActivity extends TitleBarActivity{
	private RelativeLayout userIconLayout;//用户头像布局
	private RelativeLayout aboutLayout;//关于布局
	private RelativeLayout updateLayout;//升级布局
	private RelativeLayout exitLayout;//退出
	private DisplayImageOptions displayOptions;//用户头像显示设置信息
	private AlertDialog logoutDialog = null;//注销对话框
	/**
	 * Created on first use in showLogoutChooser and reused on later calls; it stays null until
	 * then, which the dismiss helper allows for.
	 */
	private AlertDialog chooseTypeDialog = null;
	private AlertDialog exitDialog = null;//退出对话框
	/**
	 * Working copy that refreshAvatar refills from AppGlobals.myVCard on every call, so it
	 * reflects the global card at the last refresh.
	 */
	private VCard userVcard = new VCard();//用户信息VCard
	private ImageView userIconImage;//用户头像
	private TextView userNameText;//用户名称
 
	/**
	 * One listener instance serves every avatar load started from this screen.
	 */
	private ImageLoadingListener imageLoadingListener = new AvatarLoadingListener();//图片加载监听器
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initReceiverAndAnimations();//初始化标题栏
		addContentView(R.layout.activity_personal_view);//加载布局
        // Must run before initUserInfo and refreshAvatar, because both write to userNameText and
        // userIconImage, which are looked up here.
        applyConfig();//初始化布局控件
        // Builds displayOptions as well, which the ImageLoader call in refreshAvatar passes on, so
        // this call has to come before refreshAvatar.
        initUserInfo();//初始化用户信息
        refreshAvatar();//刷新头像
		// Paired with removeActivity in onDestroy.
		addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // onResume also runs right after onCreate, so the first showing refreshes the avatar
        // twice; running it here picks up any change to AppGlobals.myVCard made while another
        // screen was in front.
        refreshAvatar();
		initViews();
	}

	private void initViews() {
		// The user type label is set only while the "is_online" preference is true; otherwise the
		// label keeps whatever text the layout gave it.
		boolean isOnline = SpUtil.getBoolean(this, "is_online", false);
		if(isOnline) {
			TextView tvUserType = (TextView) findViewById(R.id.tv_user_type);
			String userType = SpUtil.getString(this, "user_type", "");
			// A missing or empty type and "0" both show the consumer string; any other value, for
			// example "1", shows the other type string.
			if(!userType.isEmpty()) {// type 0为消费者
				if("0".equals(userType)) {
					tvUserType.setText(R.string.consumer);
				} else {
					tvUserType.setText(R.string.skechers);
				}
			} else {
				// 默认为消费者
				tvUserType.setText(R.string.consumer);
			}
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
    }

	
	private void initReceiverAndAnimations() {//初始化此窗口的标题栏
		BaseTitleActivityConfig config = new BaseTitleActivityConfig();
		config.setRightButtonIsShow(false);
		config.setTitleLable(this.getString(R.string.string_personal));
		config.setLeftButtonBackground(R.drawable.btn_return);
		config.setRightButtonBackground(R.drawable.top_menu_tran);
		config.setLeftButtonIsShow(true);
		this.setConfig(config);
		
	}
	
	private void applyConfig() {
		userIconLayout = (RelativeLayout)findViewById(R.id.rl_user_icon_view);
		aboutLayout = (RelativeLayout)findViewById(R.id.rl_about_view);
		updateLayout = (RelativeLayout)findViewById(R.id.rl_update_view);
		exitLayout = (RelativeLayout)findViewById(R.id.rl_exist_view);
		userNameText = (TextView)findViewById(R.id.tv_user_name);
		userIconImage = (ImageView)findViewById(R.id.user_icon_image);
		
		userIconLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
	}

	private void initUserInfo() {
		// The loading and failure placeholders are the default user icon, while an empty URI shows
		// pictures_no instead; a corner radius of 0 draws the image without rounding.
		displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_icon_with_white_background)
			.showImageForEmptyUri(R.drawable.pictures_no)
			.showImageOnFail(R.drawable.user_icon_with_white_background)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build();
		// Only isOnline with a non-empty xmppUserId counts as signed in; every other path
		// shows the "not logged in" string.
		if(AppGlobals.isOnline) {
			// A null or empty xmppUserId counts as signed out even when isOnline is true.
			if(AppGlobals.xmppUserId != null && !AppGlobals.xmppUserId.equals("")) {
				userNameText.setText(AppGlobals.xmppUserId);
				String nickName = null;
				if (AppGlobals.myVCard != null) {
					// The nickname, when present and non-empty, replaces the xmppUserId text set
					// just above.
					nickName = AppGlobals.myVCard.getField(PribeRio_User.Item.NICK.name().toString());
				}
				if(nickName != null && nickName.length() > 0 && true) {
					userNameText.setText(nickName);
				}
			} else {
				userNameText.setText(this.getString(R.string.string_have_not_login));
			}
		}
		else {
			userNameText.setText(this.getString(R.string.string_have_not_login));
		}
		

	}
  
	/**
	 * 响应点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			case R.id.rl_user_icon_view:
				String username = userNameText.getText().toString();
				// The shown name decides the target: anything other than empty or the "not logged
				// in" text opens the profile, so this depends on initUserInfo having written that
				// exact string.
				if(username != null && !username.equals(getString(R.string.string_have_not_login)) && !username.equals("")) {
					goToUserInfo();
				}
				else {
					goToLogin();
				}
				break;
			case R.id.rl_about_view:
				goToAbout();
				break;
			case R.id.rl_update_view:
				// The update check runs only when a network connection is reported.
				if(SystemUtils.isNetAviable(this, true)) {
					new AppUpdateChecker(this, true).checkForUpdate(null);
				}
				break;
			case R.id.rl_exist_view:
				showLogoutChooser();
				break;
			// Full exit: the session fields are cleared first, and a NotConnectedException is only
			// logged so the exit still proceeds; System.exit then ends the process, so nothing
			// after it runs.
			case R.id.ddialog_exit_priberio_exit_btn:
				AppGlobals.isOnline = false;
				AppGlobals.xmppUserId = "";
				AppGlobals.xmppUser = "";
				try {
					XmppConnectionManager.getInstance().disconnect();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
                stopService(new Intent(PersonalActivity.this, CoreServeice.class));
                App.finishAllActivities();
                System.exit(0);
				break;
			// Same full exit as the button above, but reached from the chooser dialog, which is
			// dismissed first.
			case R.id.dialog_exit_priberio_view:
				dismissChooseTypeDialog();
				AppGlobals.isOnline = false;
				AppGlobals.xmppUserId = "";
				AppGlobals.xmppUser = "";
				try {
					XmppConnectionManager.getInstance().disconnect();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
                stopService(new Intent(PersonalActivity.this, CoreServeice.class));
                App.finishAllActivities();
                System.exit(0);
				break;
			// Logs out without stopping the core service or the process, and clears the auto-login
			// flag so the next start does not sign in again.
			case R.id.dialog_logout_cur_acu_exit_btn:
				AppGlobals.isOnline = false;
				AppGlobals.xmppUserId = "";
				AppGlobals.xmppUser = "";
				PreUtils.updateAutoLoginState(this, false);//更新自动登录标志
				try {
					XmppConnectionManager.getInstance().disconnect();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
				goToLogin();
				break;
			// Chooser version of logout, which also rewrites the "user_id" and "is_online"
			// preferences; with "is_online" false, initViews will skip the user type label.
			case R.id.dialog_logout_current_account_view:
				dismissChooseTypeDialog();
				AppGlobals.isOnline = false;
				AppGlobals.xmppUserId = "";
				AppGlobals.xmppUser = "";
				PreUtils.updateAutoLoginState(this, false);//更新自动登录标志
				SpUtil.putString(this, "user_id", "BAOSHEN");
				SpUtil.putBoolean(this, "is_online", false);
				try {
					XmppConnectionManager.getInstance().disconnect();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
				goToLogin();
				break;
			case R.id.dialog_exit_priberio_cancel_btn:
				dismissExitDialog();
				break;
			case R.id.dialog_logout_cur_acu_cancel_btn:
				dismissLogoutDialog();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Decodes the card's embedded avatar bytes, rounds the corners with radius 10 and wraps the
	 * result as a drawable. A signed-out name always gets the default icon. Otherwise the decoded
	 * avatar, or the default icon, is shown first; then a non-empty ICON field starts a remote
	 * load into the same view, which replaces the image when it finishes.
	 */
	private void refreshAvatar() {
		VcardUtil.copyVcardValue(userVcard, AppGlobals.myVCard);
		Bitmap smallBitmap = null;
		Bitmap roundedBitmap = null;
		Drawable drawable = null;
		if(userVcard.getAvatar() != null && userVcard.getAvatar().length > 0) {
			smallBitmap = BitmapUtil.decodeUserIconImg(userVcard.getAvatar());
			roundedBitmap = BitmapUtil.getRoundedCornerBitmap(smallBitmap, 10.0f);
			if(roundedBitmap != null) {
				drawable = BitmapUtil.bitmap2Drawable(roundedBitmap);
			}
		}
		// Compares against the text initUserInfo writes when nobody is signed in.
		if(userNameText.getText().toString().equals(this.getString(R.string.string_have_not_login))) {
			userIconImage.setImageResource(R.drawable.user_icon_with_white_background);
		} else {
			if(drawable != null) {
				userIconImage.setImageDrawable(drawable);
			} else {
				userIconImage.setImageResource(R.drawable.user_icon_with_white_background);
			}
			String url = userVcard.getField(PribeRio_User.Item.ICON.name());
			if(!TextUtils.isEmpty(url)) {
				// The ICON field is joined to the host after a single slash, so a field of
				// "a/b.png" becomes host + "/a/b.png".
				ImageLoader.getInstance().displayImage("http://file.vendor.example" + "/" + url, userIconImage, displayOptions, imageLoadingListener);
			}
		}
	}
	
	/**
	 * Finishes this screen so that going back from login does not return to a signed-out profile.
	 */
	private void goToLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	
	private void goToUserInfo() {
		startActivity(new Intent(this, UserInfoActivity.class));
	}
	
	private void goToAbout() {
		startActivity(new Intent(this, AboutActivity.class));
	}
	

	
	/**
	 * The dialog is built once and shown only if it is not already visible; its content is set
	 * after show() and the two listeners are attached again on each call, so they are bound to the
	 * views of the layout set just before.
	 */
	private void showLogoutChooser() {
		if (chooseTypeDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			chooseTypeDialog = builder.create();
		}
		if (!chooseTypeDialog.isShowing()) {
			chooseTypeDialog.show();
		}
		chooseTypeDialog.setContentView(R.layout.logout_choose_type_dialog_view);
		chooseTypeDialog.getWindow().findViewById(R.id.dialog_logout_current_account_view).setOnClickListener(this);
		chooseTypeDialog.getWindow().findViewById(R.id.dialog_exit_priberio_view).setOnClickListener(this);
		
	}
	
	private void dismissChooseTypeDialog() {
		if (chooseTypeDialog != null) {
			chooseTypeDialog.dismiss();
		}
	}
	
	private void dismissLogoutDialog() {
		if (logoutDialog != null) {
			logoutDialog.dismiss();
		}
	}
	
	private void dismissExitDialog() {
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
	}
	
	/**
	 * Static, so it holds no reference to the activity.
	 */
	private static class AvatarLoadingListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance and kept for the life of the process;
		 * it grows by one entry for each distinct URI shown.
		 */
		static final List<String> animatedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first load of each URI fades in over 500 ms; later loads of the same
				// URI, such as on resume, appear at once.
				boolean firstDisplay = !animatedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					animatedUrls.add(imageUri);
				}
			}
		}
	}
}
