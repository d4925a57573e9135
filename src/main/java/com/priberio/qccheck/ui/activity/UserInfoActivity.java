/*
 * Shows and edits the signed-in user's profile, which is held as an XMPP vCard. On create, the
 * global vCard is copied into userVcard and shown: a stored avatar first, then a remote icon
 * loaded by file name over it, plus the nickname and the account. Tapping the avatar row lets the
 * user pick from the gallery or take a photo. The image then goes through the system crop action,
 * is saved to storage and is uploaded in the background. The upload callback posts
 * saveDoneMessage, so the icon field is applied and the vCard saved through messageHandler. A
 * nickname edit comes back through onActivityResult and also ends in saveUserInfo.
 */
package com.priberio.qccheck.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.priberio.qccheck.App;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.core.task.BackgroundTasks;
import com.priberio.qccheck.modules.pojo.CodeEntry;
import com.priberio.qccheck.modules.pojo.PribeRio_User.Item;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.ui.view.ListPickerDialog;
import com.priberio.qccheck.util.BitmapUtil;
import com.priberio.qccheck.util.FileManager.FileListener;
import com.priberio.qccheck.util.MediaHelper;
import com.priberio.qccheck.util.MyToastUtil;
import com.priberio.qccheck.util.PreUtils;
import com.priberio.qccheck.util.StringUtils;
import com.priberio.qccheck.util.VcardUtil;
import com.priberio.qccheck.xmpp.manager.XmppConnectionManager;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class UserInfoActivity extends TitleBarActivity {

	private final String TAG = UserInfoActivity.class.getSimpleName();

	private ImageView userIconImage;
	private TextView userNickText, userAccountText;
	private RelativeLayout userIconView, userNickView, userAccountView,changePasswordView;
	private Uri imageUri;
	/**
	 * Request codes for startActivityForResult. Crop and nickname editing use these constants,
	 * while the gallery pick and camera paths use the literal codes 2 and 1.
	 */
	private final int cropRequestCode = 3;
	private final int editNickRequestCode = 4;
	private final int pickRequestCode = 5;
	private final int galleryRequestCode = 6;
	private final int cameraRequestCode = 7;
	/**
	 * Message code that the upload callback posts to messageHandler once the avatar file has a
	 * server path.
	 */
	private final int saveDoneMessage = 8;
	private DisplayImageOptions displayOptions;
	/**
	 * userVcard is the working copy edited on this screen. saveUserInfo copies it into
	 * AppGlobals.myVCard and into cachedVcard.
	 */
	private VCard userVcard = new VCard(), cachedVcard = new VCard();
	/**
	 * One shared listener, so each avatar URI fades in only the first time it loads.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageFadeInListener();

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// This runs on the looper of the thread that created the handler, the activity's
			// thread, whatever thread the upload listener ran on.
			if (msg.what == saveDoneMessage) {
				// The icon field holds the server file name set by the upload callback. The fixed
				// base is put in front of it to form the URL that the image loader fetches. An
				// empty name skips the load and leaves the cropped bitmap on screen.
				String fileName = userVcard.getField(Item.ICON.name());
				if (!TextUtils.isEmpty(fileName)) {
					fileName = "http://file.vendor.example/" + fileName;
					ImageLoader.getInstance().displayImage(fileName, userIconImage, displayOptions, imageLoadingListener);
				}
				// Records the new icon name in preferences for the login keyed by
				// AppGlobals.xmppUserId, before the vCard is pushed to the server.
				PreUtils.updateCurrentLoginUserInfoUserIcon(App.instance, AppGlobals.xmppUserId, userVcard.getField(Item.ICON.name()));
				saveUserInfo();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here. The title config is set, then the layout is added, then views are
		// looked up, then the vCard is copied, and only then is refreshUserViews called, since it
		// needs both the views and userVcard filled.
		initViews();
		addContentView(R.layout.user_info_view);
		initReceiverAndAnimations();
		applyConfig();
		refreshUserViews();
		addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// displayedUris is static, so it would outlive the activity. Clearing it lets the fade-in
		// play again the next time this screen opens.
		ImageFadeInListener.displayedUris.clear();
		removeActivity(this);
	}

	private void initViews() {
		BaseTitleActivityConfig config = new BaseTitleActivityConfig();
		config.setRightButtonIsShow(false);
		config.setTitleLable(getString(R.string.string_user_info));
		config.setLeftButtonBackground(R.drawable.btn_return);
		config.setRightButtonBackground(R.drawable.top_menu_tran);

		config.setLeftButtonIsShow(true);
		setConfig(config);
	}

	private void initReceiverAndAnimations() {
		userIconView = (RelativeLayout) findViewById(R.id.user_icon_view);
		userNickView = (RelativeLayout) findViewById(R.id.user_nick_view);
		userAccountView = (RelativeLayout) findViewById(R.id.user_account_view);
		changePasswordView =(RelativeLayout) findViewById(R.id.rl_change_password);
		userIconImage = (ImageView) findViewById(R.id.user_icon_image);
		userAccountText = (TextView) findViewById(R.id.user_account_tv);
		userNickText = (TextView) findViewById(R.id.user_nick_tv);
		userIconView.setOnClickListener(this);
		userNickView.setOnClickListener(this);
		changePasswordView.setOnClickListener(this);
		// Shows a placeholder while loading or on failure and a separate image for an empty URI.
		// Images are cached in memory and on disk, and a RoundedBitmapDisplayer with radius 0 is
		// used.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_icon_with_white_background).showImageForEmptyUri(R.drawable.pictures_no)
				.showImageOnFail(R.drawable.user_icon_with_white_background).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
	}

	private void applyConfig() {
		// Fills the working copy from the global vCard; saveUserInfo copies in the other
		// direction.
		VcardUtil.copyVcardValue(userVcard, AppGlobals.myVCard);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// left_btn is the title bar's return button, made visible in initViews.
		case R.id.left_btn:
			finish();
			break;
		case R.id.user_icon_view:
			showAvatarPicker();
			break;
		case R.id.user_nick_view:
			openNickEditor();
			break;
		case R.id.rl_change_password:
			openResetPassword();
			break;
		default:
			break;
		}
	}

	private void refreshUserViews() {
		// Avatar order: the embedded avatar bytes are decoded and rounded with radius 10. If they
		// are absent or fail to decode, the default drawable is shown. A non-empty icon field then
		// starts an async remote load that replaces whichever image was shown.
		if (userVcard != null) {
			Drawable ico = null;
			if (userVcard.getAvatar() != null && userVcard.getAvatar().length > 0) {
				Bitmap bitmap = BitmapUtil.getRoundedCornerBitmap(BitmapUtil.decodeUserIconImg(userVcard.getAvatar()), 10);
				if (bitmap != null) {
					ico = BitmapUtil.bitmap2Drawable(bitmap);
				}
			}
			if (ico != null) {
				userIconImage.setImageDrawable(ico);
			} else {
				userIconImage.setImageResource(R.drawable.user_icon_with_white_background);
			}
			String fileName = userVcard.getField(Item.ICON.name());
			if (!TextUtils.isEmpty(fileName)) {
				fileName = "http://file.vendor.example/" + fileName;
				ImageLoader.getInstance().displayImage(fileName, userIconImage, displayOptions, imageLoadingListener);
			}
			// The nickname falls back to the account value in AppGlobals.xmppUserId when NICK is
			// null or empty. If both are missing, the text is empty.
			if (userVcard.getField(Item.NICK.name()) != null && userVcard.getField(Item.NICK.name()).length() > 0) {
				userNickText.setText(userVcard.getField(Item.NICK.name()));
			} else if (AppGlobals.xmppUserId != null && AppGlobals.xmppUserId.length() > 0) {
				userNickText.setText(AppGlobals.xmppUserId);
			} else {
				userNickText.setText("");
			}
			if (AppGlobals.xmppUserId != null && AppGlobals.xmppUserId.length() > 0) {
				userAccountText.setText(AppGlobals.xmppUserId);
			} else {
				userAccountText.setText("");
			}
		}
	}

	private void openNickEditor() {
		Intent i = new Intent(this, EditNickActivity.class);
		startActivityForResult(i, editNickRequestCode);
	}

	private void openResetPassword() {
		startActivity(new Intent(this, ResetPasswordActivity.class));
	}
	
	private void saveUserInfo() {
		// Saves only when a connection exists and checkConnected reports it live. Otherwise
		// nothing is sent and no toast shows, while the edits stay in userVcard.
		if(XmppConnectionManager.getInstance().getConnection() != null && XmppConnectionManager.getInstance().checkConnected(this)) {
			try {
				// The global vCard gets the edits first because it is the object sent to the
				// server below.
				VcardUtil.copyVcardValue(AppGlobals.myVCard, userVcard);
				VcardUtil.copyVcardValue(cachedVcard, userVcard);
				// No-response and not-connected failures are logged and, like an XMPPException,
				// skip both the toast and the preference update.
				try {
					VCardManager.getInstanceFor(XmppConnectionManager.getInstance().getConnection()).saveVCard(AppGlobals.myVCard);
				} catch (SmackException.NoResponseException e) {
					e.printStackTrace();
					return;
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
					return;
				}
				MyToastUtil.getInstance().showCustomToastOnCenter(getString(R.string.string_save_user_info_suc));
				CodeEntry codeEntry = new CodeEntry();
				// The login entry is keyed by the account run through changeEmailFormat and stores
				// the saved icon name.
				codeEntry.key = StringUtils.changeEmailFormat(AppGlobals.xmppUserId);
				codeEntry.name = AppGlobals.myVCard.getField(Item.ICON.name());
				PreUtils.updateUserLoginInfo(UserInfoActivity.this, codeEntry);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void showAvatarPicker(){
		ListPickerDialog.show(UserInfoActivity.this, 
				getString(R.string.string_add), 
				this.getResources().getStringArray(R.array.add_photos), 
				null, new ListPickerDialog.OnPickListener() {
					
					@Override
					public void onPick(int index) {
						// Index 0, the first entry of add_photos, opens the gallery. Index 1 takes
						// a photo with request code 1. Other indices do nothing.
						switch (index) {
						case 0:
							if(MediaHelper.sdcardExist()){
								// A fresh empty file is made each time and passed as EXTRA_OUTPUT.
								// The gallery result is still read from data.getData() in
								// onActivityResult. An IOException here is only logged.
								File outputimage = new File(Environment.getExternalStorageDirectory(),
										"output_image.jpg");
								imageUri = Uri.fromFile(outputimage);
								try {
									if (outputimage.exists()) {
										outputimage.delete();
									}
									outputimage.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
								Intent intent = new Intent(Intent.ACTION_PICK, null);
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
								// Request code 2 is handled in onActivityResult as the gallery
								// result.
								startActivityForResult(intent, 2);
							}else{
								// Without external storage neither path starts; the user only sees
								// a toast.
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(UserInfoActivity.this, R.string.string_no_sd_memory_card, Toast.LENGTH_SHORT).show();
									}
								});
							}
							break;
						case 1:
							if(MediaHelper.sdcardExist()){
								MediaHelper.takePhoto(UserInfoActivity.this, 1);
							}else{
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(UserInfoActivity.this, R.string.string_no_sd_memory_card, Toast.LENGTH_SHORT).show();
									}
								});
							}
							break;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// photo taken with the camera
			if (resultCode == RESULT_OK) {
				// MediaHelper.tmpuri must point at the photo just taken, since it is the crop
				// input.
				cropImage(MediaHelper.tmpuri, 100);
			}
			break;
		case 2:
			// image picked from the gallery
			if (data == null) {
				// A null result intent ends handling before resultCode is checked.
				return;
			}
			if (resultCode == RESULT_OK) {
				cropImage(data.getData(), 100);
			}
			break;
		case cropRequestCode:
			// Runs whatever the resultCode; saveCroppedAvatar returns early on null data or
			// missing extras.
			saveCroppedAvatar(data);
			break;
		case editNickRequestCode:
			// Any OK result saves, even when no new nick_name extra came back.
			if (resultCode == RESULT_OK) {
				if (data != null && data.getStringExtra("nick_name") != null) {
					String nickName = data.getStringExtra("nick_name");
					userVcard.setField(Item.NICK.name(), nickName);
					userNickText.setText(nickName);
				}
				saveUserInfo();
			}
			break;
		}
	}

	/**
	 * Asks the crop action for a square image returned inline as the "data" extra, because
	 * return-data is true. For example, wh 100 gives a 100 by 100 bitmap.
	 */
	private void cropImage(Uri uri, int wh) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", wh);
		intent.putExtra("outputY", wh);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, cropRequestCode);
	}

	private void saveCroppedAvatar(Intent data) {
		if (data == null) {
			return;
		}
		Bundle extra = data.getExtras();
		if (extra == null) {
			return;
		}
		try {
			// The inline bitmap is shown at once, written under ICONS_DIR with the account as its
			// file name, then uploaded. Only the upload callback sets ICON and triggers the save.
			final Bitmap bitmap = extra.getParcelable("data");
			userIconImage.setImageBitmap(bitmap);
			String bitmapPath = BitmapUtil.saveBitmapToSdcard(bitmap, StoragePaths.ICONS_DIR, AppGlobals.xmppUserId + "");
			BackgroundTasks.getInstance().uploadFileAsync(R.id.user_icon_image, bitmapPath, new FileListener() {
				
				@Override
				public void onUpload(int id, int result, String path) {
					// The id echoes the one passed to uploadFileAsync, so only this avatar upload
					// updates the vCard.
					if(id == R.id.user_icon_image){
						userVcard.setField(Item.ICON.name(), path);
						messageHandler.sendEmptyMessage(saveDoneMessage);
					}
				}
			});
		} catch (Exception e) {
			// Any failure above, such as a missing or null bitmap, is only logged.
			e.printStackTrace();
		}
	}

	/**
	 * Fades an image in only the first time its URI finishes loading. Later loads of the same URI
	 * show without animation. The synchronized list guards callbacks that may arrive together.
	 */
	private static class ImageFadeInListener extends SimpleImageLoadingListener {
		static final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedUris.add(imageUri);
				}
			}
		}
	}
}
