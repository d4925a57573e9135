/*
 * Camera scan screen. onCreate binds the views and creates the scan manager. onResume starts the
 * scan-line animation and, once camera permission is held, the scanning itself, and onStop stops
 * both. When window focus changes, the on-screen capture frame and the preview size are sent to
 * the manager. Results arrive through one listener. Its first callback opens the text as a web
 * page. QR results are routed by content: plain text is toasted, and links either open in
 * WebViewActivity or go to the system. Error results are toasted, and then the decoder is reset.
 * The mode toggles keep scanMode and the checked state of the three buttons matched.
 */
package com.priberio.decode.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.decode.R;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.config.AppConfig;
import com.priberio.decode.decode.request.ScanArea;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.ui.base.CameraBaseActivity;
import com.priberio.decode.ui.view.ErrorDialog;
import com.priberio.decode.utils.ToastUtil;
import com.priberio.lib.utils.DeviceInfoUtil;

/**
 * 扫码
 */
public class ScanCodeActivity extends CameraBaseActivity implements View.OnClickListener {
	private Context context;
	/**
	 * 视图绑定
	 */
	private RelativeLayout flashButton, helpPressArea;
	private TextView codeInfoView;
	private ToggleButton queryButton, qrCodeButton, checkCodeButton, flashToggle, helpButton;
	private AutoFitTextureView previewView;
	private ImageView captureView, scanLine;
	private ImageButton backButton;
	private TranslateAnimation scanAnimation;
	
	private PriberioScanManage scanManager;
	/**
	 * 0 is query code, 1 is check code and 2 is QR, per the comments. It is kept here so
	 * startScanning restores the last chosen mode after onStop and onResume.
	 */
	private int scanMode = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		setContentView(R.layout.activity_scan_code);
		bindViews();
		initScanAnimation();
		initScanManager();
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	protected void onResume() {
		super.onResume();
		startScanAnimation();
		startScanning();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void startScanning() {
		// 确认相机权限
		if (DeviceInfoUtil.getSdkVersion() >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestCameraPermission();
			} else {
				// 打开SDK扫码服务
				scanManager.startScan(this, previewView);
				// 注册回调
				scanManager.registerScanListener(scanListener);
				// 设置扫码模式 0:查询码,1:校验码，2:二维码
				scanManager.setScanMode(scanMode);
				// 打开闪光灯
				toggleFlashlight(true);
			}
			return;
		} else {
			// 打开SDK扫码服务
			scanManager.startScan(this, previewView);
			// 注册回调
			scanManager.registerScanListener(scanListener);
			// 设置扫码模式 0:查询码,1:校验码，2:二维码
			scanManager.setScanMode(scanMode);
			// 打开闪光灯
			toggleFlashlight(true);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Sizes are read here rather than in onCreate because views have no layout there and
		// getWidth returns 0. This runs on focus loss as well as gain, resending the area each
		// time.
		super.onWindowFocusChanged(hasFocus);
		Rect rect = getViewRect(captureView);
		Point point = getViewSize(previewView);
		ScanArea screenArea = new ScanArea();
		screenArea.setPoint(point);
		screenArea.setRect(rect);
		//向SDK 发送视图参数信息
		scanManager.setScreenInfo(screenArea);
	}

	/**
	 * Returns the view's bounds in window coordinates. Example: a view at (100, 300) that is 500
	 * by 400 gives Rect(100, 300, 600, 700).
	 */
	private Rect getViewRect(ImageView imageView) {
		int[] location = new int[2];
		imageView.getLocationInWindow(location);
		int x0 = location[0];
		int y0 = location[1];
		int x1 = imageView.getWidth();
		int y1 = imageView.getHeight();
		return new Rect(x0, y0, x1 + x0, y1 + y0);
	}

	private Point getViewSize(TextureView view) {
		int x = view.getWidth();
		int y = view.getHeight();
		return new Point(x, y);
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void requestCameraPermission() {
		requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Request code 1 matches requestCameraPermission; any other code goes to the superclass.
		if (requestCode == 1) {
			// An empty result array, as from a cancelled request, is treated as a denial.
			if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				ErrorDialog.newInstance("相机权限申请").show(getSupportFragmentManager(), "dialog");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/***
	 * 注销扫码推出扫码页面的时候，调用此函数
	 */
	@Override
	protected void onStop() {
		// All teardown happens here, matching the start in onResume; onPause does nothing.
		super.onStop();
		stopScanAnimation();
		// 停止扫码
		scanManager.stopScan();
		// 注销回调
		scanManager.unRegisterScanListerer(scanListener);
	}

	private OnScanListener scanListener = new OnScanListener() {

		@Override
		public void onScanPriberio(ScanResult result) {
			openWebPage(result.result);
		}

		@Override
		public void onScanQr(ScanResult result) {
			handleScanResult(result.result);
		}

		@Override
		public void onError(ScanResult priberioEntity) {
			// The reset comes first. handleScanError resets again at its end, except for
			// SCAN_MODE_ERROR, which returns early.
			scanManager.decodeReset();
			String data = priberioEntity.result;
			int code = priberioEntity.state;
			handleScanError(code, data);
		}
	};

	/**
	 * 打开web网页
	 */
	private void openWebPage(String data) {
		if (data == null || data.length() == 0)
			return;
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("web_url", data);
		startActivity(intent);
	}

	/**
	 * 处理扫描结果
	 */
	private void handleScanResult(String data) {
		// 扫码得到的结果为空
		if (data == null || data.length() == 0) {
			ToastUtil.showToast(context, data);
			scanManager.decodeReset();
			return;
		}

		// 普通二维码
		if (!data.contains("http")) {
			ToastUtil.showToast(context, data);
			scanManager.decodeReset();
			return;
			// 经纬度，机器的型号，IMEI号，OSVersion这些值拼接到URL中去
		} else if (data.substring(0, 4).equals("http")) {
			String lon = "" + AppConfig.Metrics.longitude;
			String lat = "" + AppConfig.Metrics.latitude;
			String url = AppConfig.MachineInfo.machineCode;
			String imei = AppConfig.MachineInfo.serial;
			String osversion = AppConfig.MachineInfo.machineName;
			String encodeUrl = "";
			if (data.contains("?")) {
				encodeUrl = data + "&lon=" + lon + "&lat=" + lat + "&model=" + url + "&imei=" + imei + "&osversion="
						+ osversion;
			} else {
				encodeUrl = data + "?lon=" + lon + "&lat=" + lat + "&model=" + url + "&imei=" + imei + "&osversion="
						+ osversion;
			}
			// 自家网址在内置页面打开，其余交给系统
			if (isVendorSite(data)) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("web_url", encodeUrl);
				startActivity(intent);
			} else {
				Intent ie = new Intent(Intent.ACTION_VIEW);
				ie.setData(Uri.parse(data));
				startActivity(ie);
			}
		} else {
			Intent intent = new Intent(this, QrcodeResultActivity.class);
			intent.putExtra("result", data);
			startActivity(intent);
		}
	}

	/**
	 * Returns true only for an http or https scheme whose host, compared in lower case, is the
	 * fixed domain or ends with a dot plus that domain. A host that merely ends with the same
	 * letters without the dot fails. Text with no scheme or host gives false.
	 */
	private boolean isVendorSite(String link) {
		Uri uri = Uri.parse(link);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		scheme = scheme.toLowerCase();
		host = host.toLowerCase();
		if (!scheme.equals("http") && !scheme.equals("https")) {
			return false;
		}
		return host.equals("vendor-site.example") || host.endsWith(".vendor-site.example");
	}

	private void initScanManager() {
		// The preview view is bound here, not in bindViews. This must run before startScanning,
		// which uses both previewView and scanManager.
		previewView = (AutoFitTextureView) findViewById(R.id.texture_camera_preview);
		scanManager = new PriberioScanManage();
		scanManager.init();
		scanManager.registerScanListener(scanListener);
	}

	/**
	 * 扫描线动画
	 */
	private void initScanAnimation() {
		// The null check means repeat calls reuse the same animation.
		if (scanAnimation == null) {
			final int fromXType = Animation.ABSOLUTE, toXType = Animation.ABSOLUTE;
			final float fromXValue = 0.0f, toXValue = 0.0f;
			final int fromYType = Animation.RELATIVE_TO_PARENT, toYType = Animation.RELATIVE_TO_PARENT;
			final float fromYValue = 0.0f, toYValue = 1.0f;
			// X stays fixed, and Y moves from the top of the parent to its full height. Each pass
			// takes 1.5 s at a linear rate, reversing endlessly.
			scanAnimation = new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue,
					toYType, toYValue);
			scanLine.setVisibility(View.VISIBLE);
			scanAnimation.setDuration(1500);
			scanAnimation.setRepeatCount(Animation.INFINITE);
			scanAnimation.setRepeatMode(Animation.REVERSE);
			scanAnimation.setInterpolator(new LinearInterpolator());
		}
	}

	private void startScanAnimation() {
		scanLine.setAnimation(scanAnimation);
		// startNow restarts the sweep from the top on every resume.
		scanAnimation.startNow();
	}

	private void stopScanAnimation() {
		scanLine.clearAnimation();
	}

	private void bindViews() {
		// Must run before initScanAnimation, which reads scanLine.
		flashButton = (RelativeLayout) findViewById(R.id.camera_flash_btn);
		flashToggle = (ToggleButton) findViewById(R.id.toggleButton1);
		queryButton = (ToggleButton) findViewById(R.id.tbtn_query);
		qrCodeButton = (ToggleButton) findViewById(R.id.tbtn_qr_code);
		checkCodeButton = (ToggleButton) findViewById(R.id.tbtn_check_code);

		helpButton = (ToggleButton) findViewById(R.id.rl_help_btn);
		helpPressArea = (RelativeLayout) findViewById(R.id.rl_help_press);
		backButton = (ImageButton) findViewById(R.id.ib_back);

		scanLine = (ImageView) findViewById(R.id.iv_scan_line);
		
		flashButton.setOnClickListener(this);
		queryButton.setOnClickListener(this);
		qrCodeButton.setOnClickListener(this);
		checkCodeButton.setOnClickListener(this);

		helpButton.setOnClickListener(this);
		helpPressArea.setOnClickListener(this);
		backButton.setOnClickListener(this);

		codeInfoView = (TextView) findViewById(R.id.tv_code_info_show);
		captureView = (ImageView) findViewById(R.id.iv_capture);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.tbtn_query) {  // 查询码
			switchToQueryMode();
		} else if (id == R.id.tbtn_check_code) {     // 校验码
			switchToCheckMode();
		} else if (id == R.id.tbtn_qr_code) {  // 二维码
			switchToQrMode();
		} else if (id == R.id.camera_flash_btn) {
			// The toggle's selected flag serves as the current flash state; toggleFlashlight keeps
			// it updated.
			if (flashToggle.isSelected()) {
				toggleFlashlight(false);
			} else {
				toggleFlashlight(true);
			}
		} else if (id == R.id.rl_help_press) {
			openHelp();
		} else if (id == R.id.ib_back) {
			finish();
		}
	}

	private void openHelp() {
		startActivity(new Intent(this, HelpActivity.class));
	}

	/**
	 * Asks for the new state, then reads back isOpenFlashlight to set the background and
	 * selection, so the UI shows what the manager reports, not what was asked for.
	 */
	private void toggleFlashlight(boolean state) {
		if (scanManager != null) {
			scanManager.switchFlashlight(state);
			if (scanManager.isOpenFlashlight()) {
				flashButton.setBackgroundResource(R.drawable.btn_scan_backgroud_press);
				flashToggle.setSelected(true);
			} else {
				flashButton.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
				flashToggle.setSelected(false);
			}
		}
	}

	/**
	 * Without a manager, scanMode is left unchanged, but the buttons still switch.
	 */
	private void switchToQrMode() {
		if (scanManager != null) {
			scanMode = 2;
			scanManager.setScanMode(scanMode);
		}
		queryButton.setChecked(false);
		qrCodeButton.setChecked(true);
		checkCodeButton.setChecked(false);
	}

	private void switchToCheckMode() {
		if (scanManager != null) {
			scanMode = 1;
			scanManager.setScanMode(scanMode);
		}
		queryButton.setChecked(false);
		qrCodeButton.setChecked(false);
		checkCodeButton.setChecked(true);
	}

	private void switchToQueryMode() {
		if (scanManager != null) {
			scanMode = 0;
			scanManager.setScanMode(scanMode);
		}
		queryButton.setChecked(true);
		qrCodeButton.setChecked(false);
		checkCodeButton.setChecked(false);
	}

	/**
	 * SCAN_MODE_ERROR treats the data as a URL and returns without the trailing reset. Every other
	 * code shows a toast, and then the decoder is reset.
	 */
	private void handleScanError(int code, String data) {
		switch (code) {
		case OnScanListener.FAIL:
			ToastUtil.showToastCenter(context, "失败");
			break;
		case OnScanListener.SCAN_MODE_ERROR:
			openWebPage(data);
			return;
		case OnScanListener.NO_NETWORK_EXCEPTION:
			ToastUtil.showToastCenter(context, "网络连接错误");
			break;
		case OnScanListener.PRIBERIO_KEY_ERROR:
			ToastUtil.showToastCenter(context, "授权码key信息错误");
			break;
		case OnScanListener.LOCATION_ERROR:
			ToastUtil.showToastCenter(context, "定位信息错误");
			break;
		case OnScanListener.SCAN_MODE_EXCEPTION:
			ToastUtil.showToastCenter(context, "扫码模式发生异常");
			break;
		case OnScanListener.SCAN_RESULT_EXCEPTION:
			ToastUtil.showToastCenter(context, "扫码结果发生异常");
			break;
		case OnScanListener.SCAN_RESULT_CODECOPY:
			ToastUtil.showToastCenter(context, "复制码");
			break;
		default:
			ToastUtil.showToastCenter(context, "handleSDKData code error");
			break;
		}
		if (scanManager != null) {
			scanManager.decodeReset();
		}
	}
}
