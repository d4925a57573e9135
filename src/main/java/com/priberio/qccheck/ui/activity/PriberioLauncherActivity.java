/*
 * Runs the splash screen. It checks five runtime permissions, and only when none is missing does
 * it fill AppGlobals and StoragePaths from the package and the device, start location on a pool
 * thread, and show the full-screen launch layout. Two seconds later it opens ScanningActivity and
 * finishes. The setup runs from one of two places: directly from onCreate when every permission is
 * already held, or from onRequestPermissionsResult after the system dialog returns. delayHandler
 * carries the timed hand-off, and onDestroy clears it.
 */
package com.priberio.qccheck.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.qccheck.App;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.core.executor.TaskExecutor;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.util.localmanager.LocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 启动页面
 */
public class PriberioLauncherActivity extends TitleBarActivity {

    /**
     * Time in milliseconds between showing the launch layout and the hand-off to ScanningActivity;
     * it is posted with message code 29 to delayHandler.
     */
    private final int splashDelayMillis = 2000;

    private TextView microText;
    private TextView identificationText;
    private TextView systemText;
    private TextView versionText;

    /**
     * Fades in an image only the first time its URI finishes loading; see FadeInImageListener.
     */
    private ImageLoadingListener imageListener = new FadeInImageListener();
    
    private DisplayImageOptions displayOptions;
    
    /**
     * The request code passed to requestPermissions must match the one checked in
     * onRequestPermissionsResult, or the result is ignored.
     */
    private final int permissionRequestCode = 0;
    
    // 列出需要用到的权限
    private String[] requiredPermissions = new String[] {
    		Manifest.permission.CAMERA,
    		Manifest.permission.ACCESS_COARSE_LOCATION,
    		Manifest.permission.WRITE_EXTERNAL_STORAGE,
    		Manifest.permission.READ_EXTERNAL_STORAGE,
    		Manifest.permission.READ_PHONE_STATE
    };
    
    /**
     * Permissions found missing by initReceiverAndAnimations. onRequestPermissionsResult seeds its
     * grant map from this list, so the list must be filled before the dialog returns.
     */
    private List<String> pendingPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either builds the splash at once or defers it to onRequestPermissionsResult; the SDK
        // initialise below runs in both cases, before any permission answer arrives.
        initReceiverAndAnimations();
        SDKManager.getInstance().initialize(getApplication());
    }

    /**
     * Fills process-wide fields from the package and the device. The manifest meta-data string
     * under the API key name goes into StoragePaths.appCacheDir; model, IMEI and brand go into
     * AppGlobals; versionName goes into both StoragePaths.lastScanResult and lastUserName. A
     * failed lookup is printed and leaves the earlier value in place.
     */
    private void applyConfig() {
        String pkgName = getPackageName();
        ApplicationInfo appInfo;
        try {
            appInfo = getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);        
            StoragePaths.appCacheDir = appInfo.metaData.getString("com.priberio.lbsapi.API_KEY");
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        AppGlobals.userAvatar = Build.MODEL;    // 手机型号
        AppGlobals.userNickname = getImei();// IMEI号
        AppGlobals.userAccount = Build.BRAND;   // 手机牌子
        AppGlobals.sessionId = "0";
       
        //查询版本
        try {
        	PackageManager pm =getPackageManager();
        	PackageInfo info=pm.getPackageInfo(getPackageName(), 0);
            StoragePaths.lastScanResult = info.versionName;
            StoragePaths.lastUserName = info.versionName;
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Runs location setup on a TaskExecutor pool thread, so the caller returns without waiting;
     * initLocation and startLocation run in that order on the same thread.
     */
    private void startLocationInit() {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            public void run() {
                LocationManager.getInstance().initLocation();
            	LocationManager.getInstance().startLocation();
            }
        });
    }
    
    /**
     * Reads the device ID through the application-wide context. This needs READ_PHONE_STATE, and
     * in this class it is reached only through applyConfig, once every listed permission is held.
     */
    public static String getImei() {
		TelephonyManager telephonyManager = (TelephonyManager) App.instance.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

    /**
     * 检查权限，全部已授予时初始化界面
     */
    public void initReceiverAndAnimations() {
    	// A fresh list on each call, so names that have since been granted are not carried over.
    	pendingPermissions = new ArrayList<String>();
		for (String perm : requiredPermissions) {
			if(!hasPermission(this, perm)) {
				pendingPermissions.add(perm);
			}
		}
		int length = pendingPermissions.size();
		if(length > 0) { // 权限申请
			// Only the missing names are requested. The method then returns without building any
			// view and leaves the rest to onRequestPermissionsResult.
			String[] list = pendingPermissions.toArray(new String[length]);
			ActivityCompat.requestPermissions(this, list, permissionRequestCode);
		}else {
			// Must come before initViews3, because applyFontAndVersion shows the version that
			// applyConfig stores.
			applyConfig();
			//Initialize locating
	        startLocationInit();
	        
	        displayOptions = new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .build();
	        
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        hideTitleBar();
	        
	        // The layout has to be in place before initViews3 looks up its text views.
	        addContentView(R.layout.priberio_launche);
	        initViews3();
	                        
	        // After splashDelayMillis (2000 ms), delayHandler receives code 29 and calls
	        // openScanningActivity.
	        delayHandler.sendEmptyMessageDelayed(29, splashDelayMillis);
	        addActivity(this);
		}
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    	if (requestCode == permissionRequestCode) {
    		// Seeded with each pending name as granted; the loop below then records the actual
    		// result for each returned name, so every name in permissions has an entry.
    		Map<String, Integer> perm = new HashMap<String, Integer>();
    		for (String pendingPerm : pendingPermissions) {
    			perm.put(pendingPerm, PackageManager.PERMISSION_GRANTED);
    		}
    		// The returned arrays line up by index. If the request was cancelled they are empty
    		// and the check below fails.
    		for (int i = 0; i < permissions.length; ++i) {
    			perm.put(permissions[i], grantResults[i]);
    		}
    		// If any permission is denied, nothing below runs: no content view is added and no
    		// hand-off to ScanningActivity is queued. The block repeats the setup in
    		// initReceiverAndAnimations step for step.
    		if (grantResults.length > 0 && allPermissionsGranted(perm, permissions)) {
    			applyConfig();
    			// Initialize locating
    			startLocationInit();
    			displayOptions = new DisplayImageOptions.Builder()
    					.cacheInMemory(true)
    					.cacheOnDisk(true)
    					.considerExifParams(true)
    					.build();
    			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    			hideTitleBar();
    			addContentView(R.layout.priberio_launche);
    			initViews3();
    			delayHandler.sendEmptyMessageDelayed(29, splashDelayMillis);
    			addActivity(this);
    		}
		}
    }
    
    public boolean hasPermission(Context context, String permName) {
        return ContextCompat.checkSelfPermission(context, permName) == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * Returns false at the first name whose mapped result is not PERMISSION_GRANTED. The map value
     * is unboxed for the comparison, so every name needs an entry, which the caller's loop
     * provides. An empty array returns true, which is why the caller also checks
     * grantResults.length.
     */
    public boolean allPermissionsGranted(
    		Map<String, Integer> perm, String[] permissions) {
		for (int i = 0; i < permissions.length; ++i) {
			if (perm.get(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending code 29, so leaving within the 2000 ms does not start ScanningActivity
        // from a destroyed activity.
        delayHandler.removeCallbacksAndMessages(null);
        removeActivity(this);
    }
    
	/**
	 * Built with the no-argument constructor while the activity object is constructed, so it posts
	 * to the main thread's looper.
	 */
	public Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 29) {
                // Clears any other queued code 29 before opening the scanner, so only one start
                // happens even if more than one message was queued.
                delayHandler.removeMessages(29);
                openScanningActivity();
            }
            return;
        }
    };
    
    /** 隐藏标题栏 */
    private void hideTitleBar() {
        // Hands the base class a config with the title bar off; both setup paths call this before
        // addContentView.
        BaseTitleActivityConfig titleBarConfig = new BaseTitleActivityConfig();
        titleBarConfig.setTitleBarIsShow(false);
        setConfig(titleBarConfig);
    }
    
    /** 初始化视图组件 */
	private void initViews3() {
		microText = (TextView) findViewById(R.id.text_micro);
		identificationText = (TextView) findViewById(R.id.text_IDENTIFICATION);
		systemText = (TextView) findViewById(R.id.text_system);
		versionText = (TextView) findViewById(R.id.text_version);
		applyFontAndVersion();
	}
	
	private void applyFontAndVersion() {
		// Loads the font from assets once per call; all four labels share the one Typeface.
		Typeface mtypeface = Typeface.createFromAsset(getAssets(),"fonts/impact.ttf");
		microText.setTypeface(mtypeface);
    	identificationText.setTypeface(mtypeface);
    	systemText.setTypeface(mtypeface);
    	versionText.setTypeface(mtypeface);
    	
    	//版本号
    	if (StoragePaths.lastScanResult!=null && StoragePaths.lastScanResult.length()>0) {
    		// For example, a versionName of "1.2" shows as "V1.2"; with no version stored, the
    		// label keeps its layout text.
    		versionText.setText("V"+StoragePaths.lastScanResult);
		}
	}

    private void openScanningActivity() {
        delayHandler.sendEmptyMessage(41);

        // Open "ScanningActivity"
        Intent scanningIntent = new Intent(PriberioLauncherActivity.this, ScanningActivity.class);
        startActivity(scanningIntent);

        // Finishing removes the splash from the back stack, so Back from ScanningActivity does not
        // return here.
        finish();
    }

    /**
     * Plays a 500 ms fade the first time a given URI finishes loading. The URI list is static and
     * synchronised, shared by every instance, so a URI that has loaded once does not fade again
     * while the process lives. The view is cast to ImageView, so this listener is only for
     * ImageView targets.
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {
        static final List<String> animatedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means there is nothing to show, so there is no animation and the URI
            // is not recorded.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (!animatedUris.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    animatedUris.add(imageUri);
                }
            }
        }
    }
}
