/*
 * Provides a test screen that starts location updates once fine or coarse location is allowed. On
 * each button tap it shows the longitude and latitude that LocationManager holds for one of its
 * two sources. onCreate hides the title bar, loads the layout, wires the buttons, then asks for
 * ACCESS_FINE_LOCATION under request code 111. Location starts right away if either location
 * permission is already held, or later from onRequestPermissionsResult after a grant.
 */
package com.priberio.qccheck.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.location.LocationTracker;
import com.priberio.qccheck.modules.pojo.Location;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.util.localmanager.LocationManager;

public class TestActivity extends TitleBarActivity {

	private TextView baiduLongitudeText;
	private TextView baiduLatitudeText;
	private TextView googleLongitudeText;
	private TextView googleLatitudeText;
	private Button baiduLocationButton;
	private Button googleLocationButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initViews();
		// Must come before initReceiverAndAnimations, whose findViewById calls need this layout.
		addContentView(R.layout.activity_test_view);
		initReceiverAndAnimations();
		applyConfig();
		addActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_baidu_location:
			showBaiduLocation();
			break;
		case R.id.btn_google_location:
			showGoogleLocation();
			break;
		default:
			break;
		}
	}

	private void initViews() {
		// Turns off the title bar and both of its buttons before the layout is added.
		BaseTitleActivityConfig titleBarConfig = new BaseTitleActivityConfig();
		titleBarConfig.setRightButtonIsShow(false);
		titleBarConfig.setLeftButtonIsShow(false);
		titleBarConfig.setTitleBarIsShow(false);
		setConfig(titleBarConfig);
	}

	/**
	 * Binds the four result fields and sets this activity as click listener for both buttons;
	 * onClick tells them apart by view id.
	 */
	private void initReceiverAndAnimations() {
		baiduLongitudeText = (TextView) findViewById(R.id.tv_baidu_longitude);
		baiduLatitudeText = (TextView) findViewById(R.id.tv_baidu_latitude);
		googleLongitudeText = (TextView) findViewById(R.id.tv_google_longitude);
		googleLatitudeText = (TextView) findViewById(R.id.tv_google_latitude);
		baiduLocationButton = (Button) findViewById(R.id.btn_baidu_location);
		googleLocationButton = (Button) findViewById(R.id.btn_google_location);
		baiduLocationButton.setOnClickListener(this);
		googleLocationButton.setOnClickListener(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only one permission is requested under 111, so the first result alone decides whether
		// location starts.
		if (requestCode == 111 && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startLocationSession();
		}
	}

	private void applyConfig() {
		// The request is asynchronous, so location start-up waits for the permission to be granted.
		requestLocationPermission();
		// Either location permission is enough here; if neither is held yet, startLocationSession
		// waits for the permission callback.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			startLocationSession();
		}
	}

	private void startLocationSession() {
		// initLocation runs before startLocation, with setAuto_stop_location(true) applied between
		// them.
		LocationManager.getInstance().initLocation();
		LocationManager.getInstance().setAuto_stop_location(true);
		LocationManager.getInstance().startLocation();
	}

	private void requestLocationPermission() {
		int checkCallPhonePermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION);
		// Asks only when neither fine nor coarse location is held and no rationale is due. If a
		// rationale is due, no request is made, and location does not start from this path.
		if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED
				&& ContextCompat
						.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& !ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_FINE_LOCATION)) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					111);
		}
	}

	private void showBaiduLocation() {
		// Reads the public mLocation field directly; with no fix, both fields are set to empty
		// strings.
		if (LocationManager.getInstance().mLocation != null) {
			baiduLongitudeText.setText(""
					+ LocationManager.getInstance().mLocation.longitude);
			baiduLatitudeText.setText(""
					+ LocationManager.getInstance().mLocation.latitude);
		} else {
			baiduLongitudeText.setText("");
			baiduLatitudeText.setText("");
		}
	}

	private void showGoogleLocation() {
		// When getGoogleLocation returns null, the fields are cleared and LocationTracker is asked
		// to connect; the fields fill only on a later tap that finds a location.
		Location location = LocationManager.getInstance().getGoogleLocation();
		if (location != null) {
			googleLongitudeText.setText("" + location.longitude);
			googleLatitudeText.setText("" + location.latitude);
		} else {
			googleLongitudeText.setText("");
			googleLatitudeText.setText("");
			LocationTracker.getInstance().connect();
		}
	}

}
