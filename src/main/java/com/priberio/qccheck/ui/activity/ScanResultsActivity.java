/*
 * Shows the outcome of a product code scan in a WebView. The page URL comes either from the
 * launching intent or from a product query started by Bluetooth scanner data. When launched from
 * the Bluetooth screen, the activity binds BluetoothLeService and registers a receiver. Data
 * broadcasts are stitched into one code string, which sendCodeToPlatform checks (network,
 * location, an in-flight list, CheckCodeLimiter) before queryProduct sends it through
 * HttpDataAsyncHelper. The query callback either loads the returned URL or posts a message to the
 * handler. Finished page loads drive the check-mode overlay for wrong scans, and title-bar actions
 * that need login are deferred through flags that onResume consumes.
 */
package com.priberio.qccheck.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.priberio.qccheck.App;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.bluetooth.BluetoothLeService;
import com.priberio.qccheck.core.http.HttpDataAsyncHelper;
import com.priberio.qccheck.modules.pojo.CheckCodeLimiter;
import com.priberio.qccheck.modules.pojo.HttpResultWrap;
import com.priberio.qccheck.modules.pojo.InputDialogClass;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.ui.dialog.InputDialogListener;
import com.priberio.qccheck.util.AndroidBug5497Workaround;
import com.priberio.qccheck.util.BluetoothUtil;
import com.priberio.qccheck.util.FileUtils;
import com.priberio.qccheck.util.MyToastUtil;
import com.priberio.qccheck.util.PreUtils;
import com.priberio.qccheck.util.SystemUtils;
import com.priberio.qccheck.util.ViewUtils;
import com.priberio.qccheck.util.WebChromeClient.DefaultWebChromeClient;
import com.priberio.qccheck.util.WebChromeClient.WebChromeClientAboveFive;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.xmpp.manager.ReconnectManager;
import com.priberio.qccheck.xmpp.manager.product.Product;
import com.priberio.qccheck.xmpp.manager.product.Product.ResultType;
import com.priberio.qccheck.xmpp.manager.riskdegree.RiskDegree;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Scanning results screen
 */
public class ScanResultsActivity extends TitleBarActivity {
    /**
     * Used as the log tag and also passed as the COME_FROM extra to NetworkUnusalActivity.
     */
    private final String tag = ScanResultsActivity.class.getSimpleName();
    private WebView webView;
    /**
     * Each distinct URL whose page finished loading, in first-seen order; onPageFinished appends
     * to it and skips duplicates.
     */
    private ArrayList<String> visitedUrls = new ArrayList<String>();
    private RelativeLayout goToCheckModeLayout, codeInfoLayout;
    private ImageView goCheckCloseImage, goCheckBigImage, goCheckSmallImage;
    private Button lijngButton;
    private String pendingText = null;
    /**
     * Product redrawn by showRiskResult; it starts as the same instance as productInfo when the
     * intent carries ProductObject, and handler message 27 replaces it.
     */
    private Product currentProduct = null;
    private String productId = null;
    private RiskDegree riskDegree = null;
    private DisplayImageOptions displayOptions;
    /**
     * Fades an image in only the first time its URI is displayed in this process.
     */
    private ImageLoadingListener imageLoadingListener = new FadeInImageListener();
    /**
     * onResume reads these flags in a fixed priority: pendingRightAction, pendingRight2Action,
     * pendingResumeAction, skipResumeOnce, retryRightAction. Each resume clears and acts on only
     * the first flag that is true, so any other set flag waits for a later resume.
     */
    private Boolean skipResumeOnce = false;
    private Boolean pendingResumeAction = false;
    private Boolean pendingRight2Action = false;
    private Boolean pendingRightAction = false;
    private Boolean retryRightAction = false;
    private BaseTitleActivityConfig titleConfig = new BaseTitleActivityConfig();
    /**
     * Starts empty and is replaced by the intent's ProductObject; queryProduct overwrites its
     * fields for every Bluetooth query, and queryCallback then writes companyId, result and
     * scan_integral into it.
     */
    private Product productInfo = new Product();
    /**
     * Set from the trimmed web_url extra, or from erpip after a successful query. initWebView
     * configures and loads the WebView only if this is non-empty when the activity is created.
     */
    private String webUrl = null;
    private String comeFrom = null;
    // Bluetooth option
    private boolean fromBluetooth = false;
    /**
     * From the IS_SCAN_WRONG extra; onPageFinished manages the check-mode overlay only when this
     * is true.
     */
    private boolean isScanWrong = false;
    /**
     * With this flag, the full overlay appears only on the first index page load; later index
     * loads show the small icon instead.
     */
    private boolean firstPageLoad = true;//first load webview index.html,will show check layout
    private int cameraType = 0;

    private TextView bluetoothPointText;
    private ProgressBar webProgressBar;
    private int spareCount = 0, spareIndex = 0;
    private final int reqCodeOne = 203, reqCodeTwo = 204, reqCodeThree = 205;

    //bluetooth
    private BluetoothLeService bluetoothService;
    /**
     * True between a "decoderesult" header chunk and the end of the code. While it is true, chunks
     * without a colon are appended to codeBuffer.
     */
    private Boolean isDecodingResult = false;
    /**
     * Bound only in Bluetooth mode. bluetoothService is null before the connection completes and
     * after a disconnect, and a failed initialize is only logged.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bluetoothService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!bluetoothService.initialize()) {
                Mylog.e(tag, "Unable to initialize Bluetooth");
            }
            Mylog.e(tag, "mBluetoothLeService is okay");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothService = null;
        }
    };

    /**
     * Registered without a Handler, so broadcasts arrive on the main thread, where
     * handleGattBroadcast may touch views.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ScanResultsActivity.this.handleGattBroadcast(context, intent);
        }
    };

    /**
     * Cleared and restarted each time a "decoderesult" header arrives.
     */
    private StringBuffer codeBuffer = new StringBuffer();//Collects the code chunks received over bluetooth
    private final int maxPending = 20;
    /**
     * Non-empty while a product query is in flight. sendCodeToPlatform refuses new codes while it
     * has entries, and resetScanState clears it on every outcome of the query.
     */
    private ArrayList<Integer> pendingList = new ArrayList<Integer>();
    /**
     * showCodeResultDialog builds pendingPopup, dismisses the previous currentPopup, then moves
     * the new one into currentPopup, so at most one result dialog stays open.
     */
    private PopupWindow pendingPopup = null, currentPopup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any content view is added here, because
        // setFullScreen calls requestWindowFeature, which Android only accepts before content
        // exists.
        readIntentExtras();
        super.onCreate(savedInstanceState);
        // Stays true for the lifetime of this screen and is cleared in onDestroy.
        StoragePaths.isScanning = true;
        initTitleBar();
        addContentView(R.layout.scan_code_result_view);
        initViews();
        // Must follow initViews, because it uses webView and codeInfoLayout, which are looked up
        // there.
        initWebView();
        AndroidBug5497Workaround.assistActivity(this);
        addActivity(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume and onPause exist only from API 11, hence the version checks here and
        // in onPause.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
        onResumeSync();
        // The deferred action runs only if login succeeded while the login screen was open
        // (AppGlobals.isOnline). If no flag is set and the screen is in Bluetooth mode,
        // resetScanState clears any stale in-flight marker so the next scanned code can be sent.
        if (pendingRightAction) {
            pendingRightAction = false;
            if (AppGlobals.isOnline) {
                handleRightButton();
            }
        } else if (pendingRight2Action) {
            pendingRight2Action = false;
            if (AppGlobals.isOnline) {
                handleRight2Button();
            }
        } else if (pendingResumeAction) {
            pendingResumeAction = false;
            if (AppGlobals.isOnline) {
                handleResumeAction();
            }
        } else if (skipResumeOnce) {
            skipResumeOnce = false;
        } else if (retryRightAction) {
            retryRightAction = false;
            if (AppGlobals.isOnline) {
                handleRightButton();
            }
        } else if (fromBluetooth) {
            resetScanState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
        // Prevents the query wait dialog from outliving the visible screen.
        dismissWaitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
        StoragePaths.isScanning = false;
        // Mirrors readIntentExtras, which registers the receiver and binds the service only in
        // Bluetooth mode; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (fromBluetooth) {
            unregisterReceiver(gattReceiver);
            unbindService(serviceConnection);
        }
    }

    /**
     * Reads the launch extras. web_url and COME_FROM are trimmed when present. A COME_FROM of
     * "BlueToothActivity" turns on Bluetooth mode and registers for GATT broadcasts. A
     * ProductObject becomes productInfo and currentProduct (one shared instance), and its result
     * picks full-screen or normal mode.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.getStringExtra("web_url") != null) {
            webUrl = intent.getStringExtra("web_url").trim();
        }
        isScanWrong = intent.getBooleanExtra("IS_SCAN_WRONG", false);
        if (intent.getStringExtra("COME_FROM") != null) {
            comeFrom = intent.getStringExtra("COME_FROM").trim();
            if (comeFrom != null && comeFrom.equals("BlueToothActivity")) {
                fromBluetooth = true;
                registerGattReceiver();
            }
        }

        cameraType = intent.getIntExtra("CameraType", 0);

        if (getIntent().getSerializableExtra("ProductObject") != null) {
            productInfo = (Product) getIntent().getSerializableExtra("ProductObject");
            productId = productInfo.id;
            currentProduct = productInfo;
            // The shared instance means currentProduct also sees this "-1" value.
            productInfo.scan_integral = "-1";

            Mylog.e(tag, "mProduct.result" + productInfo.result);
            // Any result other than Normal goes full screen; showProductResult later hides the
            // title bar for the same case.
            if (productInfo.result.equals(ResultType.Normal.name())) {
                setFullScreen(false);
            } else {
                setFullScreen(true);
            }
        }
    }

    //Register receiver
    private void registerGattReceiver() {
        bindBluetoothService();
        registerReceiver(gattReceiver,createGattIntentFilter());
    }

    //Bind the Bluetooth service
    private void bindBluetoothService(){
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the returned success flag is
        // only logged.
        boolean mFlags = bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        Mylog.e(tag,"Try to bindService = "+mFlags);
    }

    /**
     * The four action strings must match the broadcasts sent by BluetoothLeService exactly.
     * BluetoothDevice.ACTION_UUID is also received, but no branch in handleGattBroadcast matches
     * it, so it is only logged.
     */
    private static IntentFilter createGattIntentFilter() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intent.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intent.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intent.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intent.addAction(BluetoothDevice.ACTION_UUID);
        return intent;
    }

    /**
     * Disconnect opens the Bluetooth error screen and shows the hint text; service discovery hides
     * the hint. Both refresh the options menu. Data broadcasts are decoded with the platform
     * default charset, cleaned by BluetoothUtil, and split on ':' to tell a header chunk from a
     * continuation chunk.
     */
    private void handleGattBroadcast(Context context, Intent intent){
        final String action = intent.getAction();
        Mylog.e(tag, "overrideOnReceive action = " + action);
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            Mylog.e(tag, "Only gatt, just wait");
        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            openBluetoothUnusual();
            bluetoothPointText.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            bluetoothPointText.setVisibility(View.GONE);
            Mylog.e(tag, "In what we need");
            invalidateOptionsMenu();
        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            Mylog.e(tag, "RECV DATA");
            byte[] beginArrays = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
            if (beginArrays != null) {
                String beginString = new String(beginArrays);
                Mylog.e(tag, "收到的 beginArrays = " + beginString);
                //Remove unwanted characters
                String repaceReturn = BluetoothUtil.removeEnterChar(beginString);
                Mylog.e(tag, "beginArrays去掉“/r/n”后 = " + repaceReturn);
                String repaceBottomDelimiter = BluetoothUtil.dealBluetoothString(repaceReturn);
                Mylog.e(tag, "beginArrays去掉“{”和“}”后 = " + repaceBottomDelimiter);
                // For example, a cleaned chunk "decoderesult:ABC" splits into ["decoderesult",
                // "ABC"] and starts a new code "ABC". A chunk with no colon splits into a single
                // element and is treated as a continuation.
                String[] returnString = repaceBottomDelimiter.split(":");

                if (returnString.length >= 2) {
                    // Whatever follows a closing or opening brace in the header value is dropped,
                    // so "ABC}x" becomes "ABC".
                    if (returnString[1].contains("}")) {
                        returnString[1] = returnString[1].split("\\}")[0];
                    } else if (returnString[1].contains("{")) {
                        returnString[1] = returnString[1].split("\\{")[0];
                    }
                    Mylog.e(tag, "returnString[0] = " + returnString[0] + "  returnString[1] = " + returnString[1]);

                    // Every header chunk ends the current code. Only a "decoderesult" header
                    // starts a new one, and it discards whatever was buffered.
                    isDecodingResult = false;
                    if (returnString[0].equals("decoderesult")) {
                        isDecodingResult = true;
                        codeBuffer.setLength(0);
                        codeBuffer.append(returnString[1]);
                    }
                } else if (isDecodingResult) {
                    codeBuffer.append(repaceBottomDelimiter);
                    // A chunk shorter than 20 characters ends the code
                    if (repaceBottomDelimiter.length() < 20) {
                        String codeString = codeBuffer.toString();
                        Mylog.e(tag, "codeStringBuffer = " + codeString);
                        if (codeString.length() >= 163) {
                            isDecodingResult = false;
                            sendCodeToPlatform(codeString);
                        } else {
                            Mylog.e(tag, "codeStringBuffer.length()小于105 商品系列号解码出错");
                        }
                    }
                }
            } else {
                Mylog.e(tag, "beginArrays == null");
            }
        }
    }

    /**
     * BluetoothUtil.getTwoScanResult splits the code. Element 0 is the code sent to the server;
     * element 1 is used only for the offline test-server log and dialog.
     */
    public void sendCodeToPlatform(String code) {
        String[] scanResultArr = BluetoothUtil.getTwoScanResult(code);
        if(null == scanResultArr || scanResultArr.length == 0) {
            MyToastUtil.getInstance().showFalseCustomToastOnCenter(
                    "null == scanResultArr || scanResultArr.length == 0");
            return;
        }

        // With no network, the scan state is cleared. Only on the test server is the second part
        // logged and shown in a dialog; otherwise the code is dropped without a message.
        if (!SystemUtils.isNetAviable(this, false)) {
            resetScanState();
            //offline mode
            if(AppGlobals.USE_TEST_SERVER) {
                if (scanResultArr.length > 1) {
                    writeCodeLog(scanResultArr[1]);
                    showCodeResultDialog(scanResultArr[1]);
                } else {
                    showCodeResultDialog("null");
                }
            }
            return;
        }
        // queryProduct reads longitude, latitude and address from this location without a null
        // check, so it has to be tested here first.
        if (AppGlobals.getCurrentLocation() == null) {
            resetScanState();
            Mylog.e(tag, "null == IMConfig.im_location");
            MyToastUtil.getInstance().showToastOnCenter(getString(R.string.string_locate_fail));
            return;
        }
        if(scanResultArr[0] == null){
            resetScanState();
            Mylog.e(tag, "sendCodeToPlatform() scanResultArr[0] == null And return");
            return;
        }
        // Ignores new codes while a query is in flight; the early return leaves the list
        // untouched.
        if(pendingList.size()>0){
            Mylog.e(tag, "sendCodeToPlatform() mList.size() > 0 And return");
            return;
        }
        // The code is sent only when CheckCodeLimiter.checkCode returns true for this code, the
        // current time in milliseconds and 2000. Otherwise nothing happens and pendingList stays
        // empty.
        if(CheckCodeLimiter.checkCode(scanResultArr[0], System.currentTimeMillis(), 2000)){
            resetScanState();
            // The in-flight marker is added before the request starts. The reset just above closes
            // any earlier wait dialog, and queryProduct then opens a new one.
            pendingList.add(1);
            queryProduct(scanResultArr[0]);
        }
    }

    /**
     * Shows a text-only dialog with cancel and open buttons. Through dialogListener, open shows
     * the Bluetooth result log file.
     */
    private void showCodeResultDialog(String textViewContext){
        inputDialogData = new InputDialogClass();
        inputDialogData.title = getString(R.string.string_code_result_text);
        inputDialogData.leftButtonText = getString(R.string.cancel);
        inputDialogData.rightButtonText = getString(R.string.string_open);
        inputDialogData.isDeviceNameGone = true;
        inputDialogData.isInput1Gone = true;
        inputDialogData.isInput2Gone = true;
        inputDialogData.isTextViewGone = false;
        inputDialogData.textViewContext = textViewContext;

        pendingPopup = ViewUtils.showOneInputDialog(this, inputDialogData, dialogListener);
        pendingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        pendingPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The new popup is shown before the old one is dismissed, then takes its place in
        // currentPopup.
        if(currentPopup!=null){
            currentPopup.dismiss();
            currentPopup = null;
        }
        currentPopup = pendingPopup;
        pendingPopup = null;
    }

    private InputDialogClass inputDialogData;
    /**
     * The left button closes the result dialog and the right button opens the log file; any other
     * id is ignored.
     */
    private InputDialogListener dialogListener = new InputDialogListener() {

        @Override
        public void select(int id) {
            switch (id) {
            case R.id.btn_left_one_editview:
                dismissCodeResultDialog();
                break;
            case R.id.btn_right_one_editview:
                openLogFile();
                break;

            default:
                break;
            }
        }

        @Override
        public void getInputDialogClass(InputDialogClass idc) {

        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * The reference is kept; the next showCodeResultDialog dismisses it again and replaces it.
     */
    private void dismissCodeResultDialog(){
        if(currentPopup!=null){
            currentPopup.dismiss();
        }
    }

    /**
     * Appends a line of the form "Code: <code>  Time: yyyy-MM-dd HH:mm:ss" ending in CRLF to
     * BLUETOOTH_RESULT_FILE, with the time in the device's default zone. A failed write is only
     * logged.
     */
    private void writeCodeLog(String textViewContext){

        String path = StoragePaths.BLUETOOTH_RESULT_FILE;
        String writeString = "Code: " +textViewContext+"  Time: "+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())) + "\r\n";
        Boolean writeFlag = FileUtils.writeFile(path, writeString, true);
        if(writeFlag){
            Mylog.e(tag,"写入"+ writeString +"success");
        } else {
            Mylog.e(tag, "写入"+ writeString +"fail");
        }
    }

    /**
     * Asks the system to view the log file as text/plain, using BLUETOOTH_RESULT_FILE with its
     * first character removed as the file path. Any exception, such as ActivityNotFoundException
     * when no viewer exists, is caught and reported with a toast.
     */
    private void openLogFile(){
        try {
            String filePath = StoragePaths.BLUETOOTH_RESULT_FILE;
            String filePathReally = filePath.substring(1, filePath.length());
            File f = new File(filePathReally);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri= Uri.fromFile(f);
            intent.setDataAndType(uri, "text/plain");
            startActivity(intent);
        }catch (Exception e){
            Mylog.e(tag,e.toString());
            MyToastUtil.getInstance().showFalseCustomToastOnCenter(getString(R.string.string_open_file_fail));
        }
    }

    /**
     * Called on every exit path of a Bluetooth query, so both the in-flight marker and the wait
     * dialog are gone before the next code arrives.
     */
    private void resetScanState(){
        pendingList.clear();
        dismissWaitDialog();
    }
    
    /**
     * Main query product method, query code incoming
     * 
     * @param code
     *            Code to be queried
     */
    private synchronized void queryProduct(String code) {
        if (null == code || code.length() == 0) {
            resetScanState();
            return;
        }
        Mylog.e(tag, "dfergfsdrgsdfgsdgsdr");
        showWaitDialog(getString(R.string.error_wait_and_loading));
        if (productInfo == null) {
            productInfo = new Product();
        }
        productInfo.result = ResultType.Normal.name();
        productInfo.counterfeit = null;
        productInfo.code = code;
        // Callers must have checked that AppGlobals.getCurrentLocation() is non-null;
        // sendCodeToPlatform does this before calling.
        productInfo.location_x = AppGlobals.getCurrentLocation().longitude + "";
        productInfo.location_y = AppGlobals.getCurrentLocation().latitude + "";
        productInfo.location_adr = AppGlobals.getCurrentLocation().addr;
        productInfo.suntechkey = StoragePaths.appCacheDir;
        productInfo.scanMode = 0;

        // "4.9E-324" is the string form of Double.MIN_VALUE. For example, a longitude of 0.0
        // becomes "0.0", so a toast is shown, the state is reset and no request is made.
        if (productInfo.location_x == null || productInfo.location_x.equals("null")
                || productInfo.location_x.equals("4.9E-324") || productInfo.location_x.equals("") || productInfo.location_x.equals("0.0")) {
            MyToastUtil.getInstance().showToastOnCenter(getString(R.string.string_locate_fail));
            resetScanState();
            return;
        }

        // The request is asynchronous; pendingList stays non-empty until queryCallback or its
        // error path calls resetScanState.
        HttpDataAsyncHelper.queryProduct(productInfo, queryCallback);
    }

    /**
     * Callback of the product query request
     */
    HttpDataAsyncHelper.Callback queryCallback = new HttpDataAsyncHelper.Callback() {
        public void onSuccess(HttpResultWrap result) {
        }

        @Override
        public void onSuccess(Bundle result) {
            String code = (String) result.get("code");
            String msg = (String) result.get("msg");
            String erpip = (String) result.get("erpip");
            String point = (String) result.get("point");

            // The company id is taken from the first query parameter of the returned url
            if (erpip != null) {
            	String[] str = erpip.split("=");
            	if (str.length > 1) {
            	String str1 = str[1];
            	String[] str2 = str1.split("&");
            	productInfo.companyId = str2[0];
            	}
            }
            Mylog.e(tag, erpip);
            if (productInfo == null) {
                productInfo = new Product();
            }
            if (code != null && code.equals("0")) {
                if (erpip != null && erpip.length()>0) {
                    productInfo.result = ResultType.Normal.name();
                    productInfo.scan_integral = point;
                    webUrl = erpip;
                    Mylog.e(tag, "runOnUiThread(new Runnable()");
                    // WebView must be driven from the UI thread, and this callback may arrive on
                    // another thread.
                    ScanResultsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(webUrl);
                        }
                    });
                }
                resetScanState();
            } else {
                if (msg != null && msg.length()>0) {
                    // Handled by the handler's 113 case, which shows the text as a toast on the
                    // main thread.
                    Message message = new Message();
                    message.what = 113;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
                resetScanState();
            }
        }

        @Override
        public void onError(Exception e) {
            resetScanState();
        }
    };

    /**
     * Shows only the title text and the left return button; setConfig applies the whole
     * configuration.
     */
    private void initTitleBar() {
        titleConfig.setTitleLable(getString(R.string.string_scan_results));
        titleConfig.setLeftButtonBackground(R.drawable.btn_return);
        titleConfig.setLeftButtonIsShow(true);
        titleConfig.setRightButtonIsShow(false);
        titleConfig.setRight2ButtonIsShow(false);
        titleConfig.setTitleBarIsShow(true);
        setConfig(titleConfig);
    }

    /** Finds the views and sets up listeners and image options */
    @SuppressWarnings("deprecation")
    private void initViews() {
        webProgressBar = (ProgressBar) findViewById(R.id.webview_progressbar);
        webView = (WebView) findViewById(R.id.webview);
        bluetoothPointText = (TextView) findViewById(R.id.tv_bluetooth_point);
        goToCheckModeLayout = (RelativeLayout) findViewById(R.id.rl_go_to_check_mode);
        goCheckCloseImage = (ImageView) findViewById(R.id.btn_go_check_close);
        goCheckBigImage = (ImageView) findViewById(R.id.btn_go_to_check_big);
        goCheckSmallImage = (ImageView) findViewById(R.id.btn_go_check_small);
        lijngButton = (Button) findViewById(R.id.btn_lijng);
        lijngButton.setOnClickListener(this);
        goCheckCloseImage.setOnClickListener(this);
        goCheckBigImage.setOnClickListener(this);
        goCheckSmallImage.setOnClickListener(this);

        initWebChromeClient();

        codeInfoLayout = (RelativeLayout) findViewById(R.id.rl_show_code_info);

        // Shows a placeholder while loading and on failure, a separate image for empty URIs,
        // caches in memory and on disk, and uses RoundedBitmapDisplayer with radius 0.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.product_defut_icon)
                .showImageForEmptyUri(R.drawable.pictures_no).showImageOnFail(R.drawable.product_defut_icon).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
    }

    private ProgressChromeClientAboveFive chromeClientAboveFive = null;
    private ProgressChromeClientLegacy legacyChromeClient = null;
    /**
     * Picks the chrome client by API level; onActivityResult repeats the same check, so it always
     * calls the client that was created here.
     */
    private void initWebChromeClient(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            chromeClientAboveFive = new ProgressChromeClientAboveFive(this);
            webView.setWebChromeClient(chromeClientAboveFive);
        } else {
            legacyChromeClient = new ProgressChromeClientLegacy(this);
            webView.setWebChromeClient(legacyChromeClient);
        }
    }
    
    /**
     * Mirrors the download progress into webProgressBar: below 100 the bar is made visible and
     * updated, and at 100 it is hidden.
     */
    public class ProgressChromeClientLegacy extends DefaultWebChromeClient {
        public ProgressChromeClientLegacy(Activity mContext){
            super(mContext);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                webProgressBar.setVisibility(View.GONE);
            } else {
                // For example, progress 35 shows the bar at 35, and the following 100 hides it
                // until the next load starts.
                if (webProgressBar.getVisibility() == View.GONE)
                    webProgressBar.setVisibility(View.VISIBLE);
                webProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Same progress handling as ProgressChromeClientLegacy, on the base client used from Lollipop
     * on.
     */
    public class ProgressChromeClientAboveFive extends WebChromeClientAboveFive{
        public ProgressChromeClientAboveFive(Activity mContext){
            super(mContext);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                webProgressBar.setVisibility(View.GONE);
            } else {
                if (webProgressBar.getVisibility() == View.GONE)
                    webProgressBar.setVisibility(View.VISIBLE);
                webProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (webUrl != null && webUrl.length()>0) {
            Mylog.e(tag, webUrl);
            showCodeInfo();
            webView.getSettings().setJavaScriptEnabled(true); // Enable Js scripts
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true); // Set the web page adaptive screen size
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);// HTML5 storage support
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// Cache mode
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");// Set encoding format
            // Pages loaded from file URLs may not read other files or content from other origins.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);// Pages from file URLs stay within their own origin
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            //HTML5 cache
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setGeolocationEnabled(true);
            // The geolocation database goes in the app-private "database" directory.
            String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setGeolocationDatabasePath(dir);

            webView.setWebViewClient(new WebViewClient() {
                // Pages with an invalid certificate are not loaded
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Mylog.e(tag, "webview error.getDescription() =  " + failingUrl);
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    Mylog.e(tag, "webview onPageFinished  And url = " + url);
                    //record view url
                    if (visitedUrls == null) {
                        visitedUrls = new ArrayList<String>();
                    }
                    if (visitedUrls.size() == 0) {
                        visitedUrls.add(url);
                    } else {
                        int i;
                        for (i = 0; i < visitedUrls.size(); i++) {
                            if (visitedUrls.get(i).equals(url)) {
                                break;
                            }
                        }
                        if (i == visitedUrls.size()) {
                            visitedUrls.add(url);
                        }
                    }
                    if (isScanWrong) {
                        // Any URL containing "web/index.html" counts as the index page.
                        if (url.contains("web/index.html")) {
                            if (firstPageLoad) {
                                showCheckModeLayout();
                                firstPageLoad = false;
                            } else {
                                // On later index loads, the small icon appears only if the full
                                // overlay is already hidden.
                                if (goToCheckModeLayout.getVisibility() == View.GONE) {
                                    goCheckSmallImage.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // Any non-index page hides both the overlay and the small icon.
                            hideCheckModeLayout();
                        }
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Mylog.e("", "shouldOverrideUrlLoading->" + url);
                    // URLs ending in ".apk" go to the system through ACTION_VIEW, and returning
                    // true stops the WebView from loading them. Returning false lets the WebView
                    // load every other URL itself.
                    if (url.endsWith(".apk")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }
                    return false;
                }
            });
            webView.loadUrl(webUrl);// load url
        } else {
            hideCodeInfo();
        }
        // Sets the title bar and code info for the product from the intent; this runs whether or
        // not a URL was loaded.
        showProductResult(productInfo);
    }

    /**
     * Hides the check-mode views, sets result code 1 with an intent naming ScanningActivity, and
     * closes this screen.
     */
    private void goBackOrFinishToScanning(){
        goToCheckModeLayout.setVisibility(View.GONE);
        goCheckSmallImage.setVisibility(View.GONE);
        hideSmallButton();
        setResult(1, new Intent(ScanResultsActivity.this, ScanningActivity.class));
        finish();
    }

    /** Hidden inspection layout */
    private void hideCheckModeLayout() {
        goToCheckModeLayout.setVisibility(View.GONE);
        goCheckSmallImage.setVisibility(View.GONE);
    }

    /** Show checking mode layout */
    private void showCheckModeLayout() {
        goToCheckModeLayout.setVisibility(View.VISIBLE);
        goCheckSmallImage.setVisibility(View.GONE);
        // After 9000 ms, the handler's rl_go_to_check_mode case collapses the overlay to the small
        // icon through hideCheckModeButton.
        handler.sendEmptyMessageDelayed(R.id.rl_go_to_check_mode, 9000);
    }

    /** Hide checking mode button */
    private void hideCheckModeButton() {
        goToCheckModeLayout.setVisibility(View.GONE);
        goCheckSmallImage.setVisibility(View.VISIBLE);
        // Cancels any pending auto-collapse, so closing the overlay by hand leaves no delayed
        // message behind.
        handler.removeMessages(R.id.rl_go_to_check_mode);
    }

    /** Hidden check mode ico */
    private void hideSmallButton() {
        goCheckSmallImage.setVisibility(View.GONE);
    }

    /** Hidden blacklist layout */
    private void hideBlackListLayout() {
        codeInfoLayout.setVisibility(View.GONE);
    }

    /** Hide the code info for an abnormal result */
    private void hideCodeInfoAbnormal() {
        codeInfoLayout.setVisibility(View.GONE);
    }

    /** Hide the code info layout */
    private void hideCodeInfo() {
        codeInfoLayout.setVisibility(View.GONE);
    }

    /** Show relative code */
    private void showCodeInfo() {
        // Makes the code info panel visible, whatever the product's scan_integral holds.
        codeInfoLayout.setVisibility(View.VISIBLE);
        if (productInfo != null && productInfo.scan_integral!=null && productInfo.scan_integral.length()>0) {
            productInfo.scan_integral.equals("0");
        }
    }

    /**
     * Setting whether a full-screen display
     *
     * @param enable
     */
    private void setFullScreen(boolean enable) {
        if (enable) {
            // Hide title and notification bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void setTitleBarVisible(boolean enable) {
        // Reapplies the whole titleConfig, so the other title settings from initTitleBar are kept.
        titleConfig.setTitleBarIsShow(enable);
        setConfig(titleConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_go_check_close:// Close check mode button
            hideCheckModeButton();
            break;
        case R.id.btn_go_to_check_big:
            // Go to check mode, go back to the scanning screen
            goBackOrFinishToScanning();
            break;
        case R.id.btn_go_check_small:
            // Go to check mode, go back to the scanning screen
            goBackOrFinishToScanning();
            break;
        case R.id.left_btn:
            // In Bluetooth mode the screen closes at once; otherwise back first walks the WebView
            // history.
            if (fromBluetooth) {
                finish();
            } else {
                goBackOrFinish();
            }
            break;
        // When offline, the matching pending flag is set and the login screen opens; onResume runs
        // the action after returning if login succeeded.
        case R.id.right_btn:
            if (AppGlobals.isOnline) {
                handleRightButton();
            } else {
                pendingRightAction = true;
                goToLogin();
            }
            break;
        case R.id.right_2_btn:
            if (AppGlobals.isOnline) {
                handleRight2Button();
            } else {
                pendingRight2Action = true;
                goToLogin();
            }
            break;
        }
    }

    //back key handling
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Returns false for every key, including back after it has been handled here.
        if(keyCode==KeyEvent.KEYCODE_BACK ) {
            if (fromBluetooth) {
                finish();
            } else {
                goBackOrFinish();
            }
        }
        return false;
    }

    /**
     * Steps back through WebView history while it has entries, and closes the screen only on the
     * first page.
     */
    private void goBackOrFinish(){
        if(!webView.canGoBack()){
            finish();
        } else {
            webView.goBack();// Returns to the previous page
        }
    }

    private void onResumeSync() {
    }

    /** Jump to the login interface */
    private void goToLogin() {
        // With auto-login saved, a reconnect is started before the login screen opens; the login
        // screen opens in both cases.
        if (PreUtils.loadAutoLoginState(App.instance)) {
            ReconnectManager.getInstance().startReconnect();
            startLoginActivity();
        } else {
            startLoginActivity();
        }
    }

    private void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    private void handleRight2Button() {
    }

    private void handleRightButton() {
    }

    private void handleResumeAction() {
    }

    private void showProductResult(Product product) {
        // A missing product or result does nothing. The title bar shows only when productInfo's
        // result is Normal. A Normal product shows the code info panel, and every other result
        // value, known or not, hides it.
        if (product == null || product == null || product.result == null ) {
            return;
        } else {
            if (productInfo.result.equals(ResultType.Normal.name())) {
                setTitleBarVisible(true);
            } else {
                setTitleBarVisible(false);
            }
            if (product.result.equals(ResultType.Abnormal.name())) {
                hideCodeInfoAbnormal();
            } else if (product.result.equals(ResultType.ReadFail.name())) {
                hideCodeInfoAbnormal();
            } else if (product.result.equals(ResultType.BlackList.name())) {
                hideBlackListLayout();
            } else if (product.result.equals(ResultType.NoInfo.name())) {
                hideCodeInfo();
            } else if (product.result.equals(ResultType.Normal.name())) {
                showCodeInfo();
            } else {
                hideCodeInfo();
            }
        }
    }

    /**
     * Redraws currentProduct only once a risk degree has arrived.
     */
    private void showRiskResult() {
        if (riskDegree != null) {
            showProductResult(currentProduct);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same API check as initWebChromeClient selects the client that exists and passes it
        // the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            chromeClientAboveFive.onActivityResult(resultCode, data);
        } else {
            legacyChromeClient.onActivityResult(resultCode, data);
        }
    }

    /**
     * Opens the network error screen with the given result text
     */
    public void networkUnsusalDispose(String resultString) {
        Intent intent = new Intent(this, NetworkUnusalActivity.class);
        Mylog.e(tag, resultString);
        intent.putExtra("resultString", resultString);
        intent.putExtra("COME_FROM", tag);
        startActivityWithAnim(intent);
    }

    private void startActivityWithAnim(Intent intent) {
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void openBluetoothUnusual() {
        startActivity(new Intent(this, BlueToothUnusalActivity.class));
    }

    /**
     * Created on the main thread with the default constructor, so messages run there. Case 47
     * stores a risk degree, 27 replaces currentProduct, rl_go_to_check_mode collapses the overlay,
     * and 113 toasts a server message and resets the scan state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resultString = "";
            switch (msg.what) {
            case 47:
                riskDegree = (RiskDegree) msg.obj;
                showRiskResult();
                break;
            case 27:
                Product product = (Product) msg.obj;
                currentProduct = product;
                showProductResult(currentProduct);
                break;
            case R.id.rl_go_to_check_mode:
                hideCheckModeButton();
                break;
            case 113: // Server message to show
                resultString = (String) msg.obj;
                MyToastUtil.getInstance().showToastOnCenter(resultString);
                resetScanState();
                break;
            }
        }
    };
    
    /**
     * Callback of the risk request
     */
    HttpDataAsyncHelper.Callback riskCallback = new HttpDataAsyncHelper.Callback() {
        public void onSuccess(HttpResultWrap result) {
        }

        @Override
        public void onSuccess(Bundle result) {
            Product product = (Product) result.getSerializable("RiskNumber");
            riskDegree = new RiskDegree();
            riskDegree.degree = product.risk;
            riskDegree.pro_id = product.id;
            riskDegree.locationX = product.location_x;
            riskDegree.locationY = product.location_y;
            Message msg = handler.obtainMessage();
            msg.what = 47;
            msg.obj = riskDegree;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(Exception be) {
        }
    };

    private static class FadeInImageListener extends SimpleImageLoadingListener {
        /**
         * Shared by all instances and synchronized, so each URI fades in only once per process,
         * whichever listener loads it.
         */
        final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the image in over 500 ms, then records the URI so later displays of
                    // the same image skip the animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
