/*
 * Runs a screen that switches Bluetooth, scans for named LE devices, connects to one through the
 * bound BluetoothLeService and unlocks it with a written password, then sends the code strings the
 * device reports to a product lookup. Service broadcasts enter through handleGattBroadcast. Each
 * outcome depends on which of pendingDevice, connectingDevice and connectedDevice are set, on
 * several Boolean flags, and on delayed mHandler messages that serve as timeouts. Chunked decode
 * results are joined and sent with the current location through HttpDataAsyncHelper, and a good
 * reply opens ScanResultsActivity. A Retrofit lookup of the user's organisation and role picks
 * which activation or transfer dialog the extra button offers.
 */
package com.priberio.qccheck.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priberio.net.endpoints.ServerUrls;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.bluetooth.BluetoothLeService;
import com.priberio.qccheck.core.http.HttpDataAsyncHelper;
import com.priberio.qccheck.http.ApiService;
import com.priberio.qccheck.modules.pojo.InputDialogClass;
import com.priberio.qccheck.sample.modle.UserTypeResponse;
import com.priberio.qccheck.sample.ui.activity.SampleStartActivity;
import com.priberio.qccheck.ui.adapter.BluetoothDeviceAdapter;
import com.priberio.qccheck.ui.activity.base.BaseActivity;
import com.priberio.qccheck.ui.dialog.InputDialogListener;
import com.priberio.qccheck.util.BluetoothUtil;
import com.priberio.qccheck.util.FileUtils;
import com.priberio.qccheck.util.MyToastUtil;
import com.priberio.qccheck.util.SpUtil;
import com.priberio.qccheck.util.SystemUtils;
import com.priberio.qccheck.util.ViewUtils;
import com.priberio.qccheck.util.localmanager.LocationManager;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.xmpp.manager.product.Product;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BlueToothActivity extends BaseActivity implements View.OnClickListener {

    /********************************蓝牙连接代码----开始**********************************/
    private final String logTag = BlueToothActivity.class.getSimpleName();

    private BluetoothAdapter bluetoothAdapter;

    /**
     * 扫描到的蓝牙设备集合
     */
    private ArrayList<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();
    /**
     * 用于显示在设备列表中
     * 一般情况与 scanDeviceList相同，
     * 而连接蓝牙不成功，或断开连接时，可能会改变
     */
    private ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
    /**
     * Wraps deviceList, not scannedDevices, so rebuilding or clearing deviceList followed by
     * notifyListChanged is what changes the visible rows.
     */
    private BluetoothDeviceAdapter deviceListAdapter;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected or onDestroy; every connect,
     * disconnect and write first depends on it being non-null.
     */
    private BluetoothLeService bluetoothService;
    /**
     * 是否已连接上可用的蓝牙设备
     */
    private boolean isServiceAvailable = false;

    /**
     * Set only when the device answers "result:1" to a password, through handleServicesDiscovered.
     * It is cleared on disconnect handling, so a non-null value means an unlocked link.
     */
    private BluetoothDevice connectedDevice = null;
    /**
     * Copied from pendingDevice when GATT services are discovered, then moved into connectedDevice
     * after a good password reply. savePassword stores under this device's address.
     */
    private BluetoothDevice connectingDevice = null;
    /**
     * The device tapped in the list. onResume and several failure paths reset it to null, and
     * handleGattDisconnect reads it to tell a failed tap from an unexpected drop.
     */
    private BluetoothDevice pendingDevice = null;
    /**
     * Target of a long-press password reset. While it is non-null, a "passwordrequest" from the
     * device opens the reset dialog instead of the password flow.
     */
    private BluetoothDevice longPressDevice = null;

    /**
     * Right button states: stateUnclickable while Bluetooth is off, stateFree when idle with the
     * label Search, and stateSearching while an LE scan runs with the label Stop.
     */
    private final int stateUnclickable = 1;
    private final int stateFree = 2;
    private final int stateSearching = 3;
    private int rightButtonState = stateUnclickable;

    private Button leftButton;
    private Button rightButton;
    private CheckBox bluetoothSwitch;
    private TextView deviceNameText;
    private TextView hintText;
    private LinearLayout pairedServiceLayout;
    private ImageView connectedServiceLogo;
    private TextView connectedServiceNameText;
    private LinearLayout availableServicesLayout;
    private ListView serviceListView;
    private RelativeLayout connectedTipLayout;
    private TextView connectedTipText;
    private Button connectedConfirmButton;
    private RelativeLayout connectedServiceButtonLayout;

    /**
     * In-flight guard for code lookups. handleScanResult refuses new codes while it holds an
     * entry. A successful lookup that opens results does not clear it, so it stays set until
     * resetScanState runs, for example in onResume.
     */
    private ArrayList<Integer> pendingRequests = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bluetooth);
        // Assigned before initData2 and loadUserType because both read preferences through SpUtil
        // with this context.
        context = this;
        bindViews();
        // Must run before loadUserType: initData2 loads isOnline, and loadUserType returns early
        // while it is still false.
        initData2();
        addActivity(this);
        loadUserType();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is live only between onResume and onPause. Service broadcasts sent while
        // another activity covers this one are not handled.
        registerReceiver(gattReceiver, createGattIntentFilter());

        // Clears the lookup guard left by an earlier scan and any wait dialog, so a code scanned
        // after returning is processed again.
        resetScanState();
        dismissCodeResultDialog();
        // Starts a scan only when the right button is still stateUnclickable, so returning to an
        // idle screen does not rescan on its own.
        checkBluetoothSwitch();

        // Clears the tapped device so a later disconnect broadcast does not match the tap-failure
        // case.
        setPendingDevice(null);
        updateScanActivateButton();
        AppGlobals.pendingJid = BluetoothLeService.ADDRESS;
        AppGlobals.pendingFilePath = "Bluetooth";
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(gattReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closing and nulling the service means the disconnectBluetooth call below only logs.
        // unbindService pairs with the bind made in initData2.
        if (bluetoothService != null) {
            bluetoothService.close();
            bluetoothService = null;
        }
        disconnectBluetooth();
        unbindService(serviceConnection);

        AppGlobals.pendingJid = null;
        AppGlobals.pendingFilePath = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                handleLeftButton();
                break;

            case R.id.btn_right:
                Mylog.e(logTag, "rightButtonState = " + rightButtonState);

                // The button's meaning follows rightButtonState, which the setState methods keep
                // in step with its label and colour.
                switch (rightButtonState) {
                    case stateUnclickable:
                        setConnectedDevice(null);
                        break;

                    case stateFree:
                        setStateSearching();
                        // Scanning stops by itself when STOP_SEARCH_BLUETOOTH fires 8000 ms later,
                        // and only if the state is still stateSearching at that time.
                        startScan();
                        Mylog.e(logTag, " case FREE_STATE:  mHandler.sendEmptyMessageDelayed(STOP_SEARCH_BLUETOOTH, SEARCH_TIME);");
                        mHandler.sendEmptyMessageDelayed(STOP_SEARCH_BLUETOOTH, SEARCH_TIME);
                        break;

                    case stateSearching:
                        Mylog.e(logTag, "Title 右上角按钮");
                        setStateFree();
                        stopScan();
                        break;
                }
                break;

            case R.id.rl_connected_service_btn:
                openDeviceDetail();
                break;

            case R.id.cb_switch_of_blue_tooth:
                // The selected flag, set by checkBluetoothSwitch and onActivityResult, stands for
                // Bluetooth on. The checked state of the CheckBox is not used.
                if (bluetoothSwitch.isSelected()) {
                    Mylog.e(logTag , "关闭蓝牙功能");

                    turnOffBluetooth();
                    hideServiceInfo();
                    hideDeviceListArea();
                    hideServiceInfo();
                    setConnectedDevice(null);
                    bluetoothSwitch.setSelected(false);
                    setStateUnclickable();
                    scanActivateButton.setVisibility(View.GONE);
                    isServiceAvailable = false;
                } else {
                    Mylog.e(logTag , "开启蓝牙功能");

                    // The system enable prompt answers in onActivityResult with request code 1.
                    // That handler closes the wait dialog shown here whatever the result.
                    requestEnableBluetooth();
                    showDeviceListArea();
                    showWaitDialog(getString(R.string.error_opening_bluetooth));
                }
                break;

            case R.id.btn_connected_confirm:
                hideTip();

                // Only a tip other than the pairing-success text counts as a failure. In that case
                // the connection view is cleared and scanning restarts.
                if (!connectedTipText.getText().toString().equals(
                        getString(R.string.error_bluetooth_paire_success))) {
                    hideServiceInfo();
                    setConnectedDevice(null);
                    restartScan();
                }
                break;

            case R.id.btn_scan_activate:
                checkActivateEntry();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the enable-Bluetooth prompt. On RESULT_OK it marks the switch on and begins
        // a timed scan the same way the right button does.
        switch (requestCode) {
            case 1: // 打开蓝牙
                if (resultCode == RESULT_OK) {
                    Mylog.e(logTag, "onActivityResult");
                    bluetoothSwitch.setSelected(true);
                    setStateSearching();
                    startScan();
                    Mylog.e(logTag, " onActivityResult  mHandler.sendEmptyMessageDelayed(STOP_SEARCH_BLUETOOTH, SEARCH_TIME);");
                    mHandler.sendEmptyMessageDelayed(STOP_SEARCH_BLUETOOTH, SEARCH_TIME);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this,getString(R.string.error_open_bluetooth_fail), Toast.LENGTH_SHORT).show();
                }
                dismissWaitDialog();
                break;

            // BluetoothDetailActivity returns result 200 with "disconnect" through
            // startActivityForResult from openDeviceDetail. Its disconnect broadcast may never
            // reach this paused screen, so the paired state is cleared here.
            case 200: //从 BluetoothDetailActivity 返回
                if (resultCode == 200 && data.getBooleanExtra("disconnect", false)) {
                    setConnectedDevice(null);
                    updateConnectionUi("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
                    refreshDeviceList();
                }
                break;
        }
    }
    /**********************添加查看细信息**********************************/
    private void setConnectedDevice(BluetoothDevice device) {
        connectedDevice = device;
    }
    private void openDeviceDetail() {
        Intent intent = new Intent(this, BluetoothDetailActivity.class);

        // Requires connectedDevice to be non-null. connectedVoltage is whatever the last
        // "voltage:" reply held, or empty if none arrived yet.
        intent.putExtra("bluetooth_device_name", connectedDevice.getName());
        intent.putExtra("bluetooth_device_address", connectedDevice.getAddress());
        intent.putExtra("bluetooth_device_voltage", connectedVoltage);

        Bundle bundle = new Bundle();
        bundle.putParcelable("bluetooth_device_object", connectedDevice);
        intent.putExtras(bundle);
        startActivityForResult(intent, 200);
    }

    /**
     * 已连接会赋值，连接前、连接失败或断开会赋null
     */
    private BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    private void setPendingDevice(BluetoothDevice device) {
        pendingDevice = device;
    }

    /**
     * Dispatches the service's broadcast actions. Connection alone does nothing. Services
     * discovered marks the tapped device as connecting and restarts the 5-second no-result
     * timeout. Disconnects and incoming data go to their own handlers.
     */
    private void handleGattBroadcast(Context context, Intent intent) {

        final String action = intent.getAction();

        Mylog.e(logTag, "overrideOnReceive action = " + action);

        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            Mylog.e(logTag, "Only gatt, just wait");

            // A GATT connection cancels the reconnect that the long-press reset scheduled 5
            // seconds after its connect attempt.
            if (mHandler.hasMessages(RESET_PASSWORD_RECONNECT)) {
                mHandler.removeMessages(RESET_PASSWORD_RECONNECT);
            }

        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            // Bluetooth connection with remote device is lost.
            Mylog.e(logTag, "断开连接");
            handleGattDisconnect(intent);
            invalidateOptionsMenu();

        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            Mylog.e(logTag, "In what we need");
            invalidateOptionsMenu();

            if (mHandler.hasMessages(BLUETOOTH_NOT_PAIRE_RESULT)) {
                mHandler.removeMessages(BLUETOOTH_NOT_PAIRE_RESULT);
            }

            // From here the device is expected to send "passwordrequest". If nothing cancels
            // BLUETOOTH_NOT_PAIRE_RESULT within CONNECT_DELAY, which is 5 × 1000 = 5000 ms, the
            // handler shows a pairing failure and disconnects.
            connectingDevice = pendingDevice;
            mHandler.sendEmptyMessageDelayed(BLUETOOTH_NOT_PAIRE_RESULT, CONNECT_DELAY);

        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            handleDataAvailable(intent);
        }
    }

    /**
     * Chooses between a stored password and the input dialog for connectingDevice. A non-empty
     * stored value is written after SHORT_DELAY, and isDefaultPasswordConnect lets a "result:0"
     * reply clear the stored value and retry instead of showing an error.
     */
    private void connectWithStoredPassword() {
        String password = loadPassword(connectingDevice.getAddress());

        if (AppGlobals.ENABLE_LOG_UPLOAD) {
            password = "1234";
        }

        // loadPassword returns an empty string for an unknown address, so a first connection to a
        // device always opens the password dialog.
        if (password != null && password.length() > 0) {
            isDefaultPasswordConnect = true;
            sendPasswordDelayed(password);
        } else {
            dismissWaitDialog();
            showPasswordInputDialog(connectingDevice.getName());
            Mylog.e(logTag, "输入蓝牙密码的对话框 connectingBluetoothDevice.getName() = " + connectingDevice.getName());
        }
    }

    /**
     * The work runs on the UI thread because it touches views. Each branch is chosen by which of
     * the three device references are set and by the cancel, default-password and long-press
     * flags, and each clears the references that the following connection must not see.
     */
    private void handleGattDisconnect(Intent intent) {
        final String action = intent.getAction();
        final String deviceAddress = intent.getStringExtra("com.example.bluetooth.le.DEVICE_ADDRESS");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // With Bluetooth switched off here, a disconnect only closes the wait dialog and
                // keeps all references.
                if (!bluetoothSwitch.isSelected()) {
                    Mylog.e(logTag, "情况6 -- 蓝牙关闭");
                    dismissWaitDialog();
                    return;
                }

                //点击某设备 -- 连接失败
                if ((connectedDevice == null) && (connectingDevice == null) && pendingDevice != null) {
                    Mylog.e(logTag, "情况1、点击连接，连接失败。");
                    Mylog.e(logTag, "情况5、数据连接成功后，再次点击连接后，失败。");
                    retryCount++;
                    //如果未连接成功，当点击预配对设备，失败连接
                    retryCount = MAX_AUTO_RETRY + 7;
                    if (retryCount <= MAX_AUTO_RETRY) {
                        connectBluetooth2(pendingDevice.getAddress(), -1);
                        Mylog.e(logTag, "连续三次连接的地方 automaticTime = " + retryCount);
                    } else {
                        //连接三次后，还是未成功就直接退出
                        dismissWaitDialog();
                        // Clearing pendingDevice makes the next disconnect for this device fall to
                        // a later branch instead of repeating this error.
                        showErrorTip(getString(R.string.error_bluetooth_paire_fail));
                        pendingDevice = null;
                    }
                }
                //长按 - 重置密码
                else if (longPressDevice != null) {
                    // isLongPressReset stays true until onResetPasswordSuccess or
                    // onResetPasswordFail. A disconnect after either of them only closes the wait
                    // dialog.
                    if (isLongPressReset) {
                        Mylog.e(logTag, "情况10、长按恢复密码是需要连接，此时为断开情况");
                        retryCount++;
                        //如果未连接成功，当点击预配对设备，失败连接
                        retryCount = MAX_AUTO_RETRY + 7;
                        if (retryCount <= MAX_AUTO_RETRY) {
                            connectBluetooth2(longPressDevice.getAddress(), -1);
                            Mylog.e(logTag, "连续三次连接的地方 automaticTime = " + retryCount);
                        } else {
                            //连接三次后，还是未成功就直接退出
                            dismissWaitDialog();
                            showErrorTip(getString(R.string.error_bluetooth_paire_fail));
                        }
                    } else {
                        Mylog.e(logTag, "情况11、长按恢复密码成功或失败后的断开");
                        dismissWaitDialog();
                    }
                }
                //如果是连接本地密码，密码错误
                else if (connectedDevice == null && connectingDevice != null && pendingDevice != null) {
                    // Cancelling the password dialog disconnects, and that disconnect lands here.
                    // The flag is reset so the next disconnect is judged normally.
                    if (isPasswordCancelled) {
                        Mylog.e(logTag, "7、点击密码对话框的“取消”按钮。");
                        isPasswordCancelled = false;
                        return;
                    } else {
                        // A stored password was refused. AUTOMATIC_CONNECTION is already queued to
                        // reconnect pendingDevice, so only connectingDevice is cleared here.
                        if (isDefaultPasswordConnect) {
                            Mylog.e(logTag, "情况9、获取本地密码连接失败后，断开的情况");
                            isDefaultPasswordConnect = false;
                            connectingDevice = null;
                            return;
                        }

                        Mylog.e(logTag, "情况2、模块连接成功后，断开了连接。");
                        dismissWaitDialog();
                        return;
                    }
                } else if (connectedDevice != null && pendingDevice != null && connectedDevice.equals(pendingDevice)) {
                    // The unlocked device dropped. Every reference is cleared so the list and the
                    // detail button treat it as unconnected.
                    Mylog.e(logTag, "情况3、数据连接成功后，断开连接（意外断开）");

                    retryCount = NO_CONNECT;
                    updateConnectionUi(action);
                    connectedTipLayout.setVisibility(View.GONE);
                    showErrorTip(getString(R.string.error_bluetooth_paire_fail));
                    hideServiceInfo();
                    hintText.setVisibility(View.VISIBLE);
                    dismissWaitDialog();
                    // Clean reference
                    connectedDevice = null;
                    // Clean reference
                    connectingDevice = null;
                    // Clean reference
                    pendingDevice = null;
                } else if (connectedDevice != null && pendingDevice != null && !connectedDevice.equals(pendingDevice)) {
                    // Another device was tapped while one was unlocked, so the old link drops.
                    // pendingDevice is kept for the new attempt.
                    Mylog.e(logTag, "情况4、数据连接成功后，再次点击连接前会断开。界面不做处理");
                    // Clean reference
                    connectedDevice = null;
                    // Clean reference
                    connectingDevice = null;
                } else if (connectedDevice == null && connectingDevice != null && pendingDevice == null) {
                    Mylog.e(logTag, "情况8、默认连接蓝牙，密码不匹配");
                } else {
                    // Any other combination resets the connection view and every reference so that
                    // later broadcasts start from a clean state.
                    Mylog.e(logTag, "未考虑到的情况");
                    connectedTipLayout.setVisibility(View.GONE);
                    hideServiceInfo();
                    dismissWaitDialog();
                    // Clean reference
                    connectedDevice = null;
                    // Clean reference
                    connectingDevice = null;
                    // Clean reference
                    pendingDevice = null;
                }
            }
        });
    }

    /**
     * Promotes connectingDevice to connectedDevice after a good password reply. With no connecting
     * device it changes nothing. The intent action here is ACTION_DATA_AVAILABLE, so
     * updateConnectionUi takes its connected branch.
     */
    private void handleServicesDiscovered(Intent intent) {
        final String action = intent.getAction();
        final String deviceAddress = intent.getStringExtra("com.example.bluetooth.le.DEVICE_ADDRESS");

        if (connectingDevice == null) {
            return;
        }

        setConnectedDevice(connectingDevice);
        connectingDevice = null;
        runOnUiThread(new Runnable() {
            public void run() {
                updateConnectionUi(action);
                // Rebuilding the list drops the now-connected device from the visible rows.
                refreshDeviceList();
                dismissWaitDialog();
            }
        });
    }

    /**
     * Each notification is either a key:value command, a bare "passwordrequest", or another chunk
     * of a decode result that is still being assembled. Chunks append to codeStringBuffer while
     * onReceivedCodeResultString is true.
     */
    private void handleDataAvailable(Intent intent) {
        final String action = intent.getAction();
        final String deviceAddress = intent.getStringExtra("com.example.bluetooth.le.DEVICE_ADDRESS");

        final byte[] beginArrays = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
        if (beginArrays != null) {
            String beginStrings = new String(beginArrays);
            Mylog.e(logTag, "收到的 beginArrays = " + beginStrings);
            // 去掉收到字符串中的@"\r\n"
            String temporaryString = BluetoothUtil.removeEnterChar(beginStrings);
            String onReceivedResultString = BluetoothUtil.dealBluetoothString(temporaryString);
            Mylog.e(logTag, "beginArrays去掉“{”和“}”后 = " + onReceivedResultString);

            // For example "result:1" splits into ["result", "1"]. A bare "passwordrequest" or
            // "passwordrequest:" gives one element, because split drops trailing empty strings, so
            // it skips this branch.
            String[] returnString = onReceivedResultString.split(":");

            if (returnString.length >= 2) {
                // Cuts a stray brace off the value, so "1}" becomes "1" before the value is
                // compared.
                if (returnString[1].contains("}")) {
                    returnString[1] = returnString[1].split("\\}")[0];
                } else if (returnString[1].contains("{")) {
                    returnString[1] = returnString[1].split("\\{")[0];
                }
                Mylog.e(logTag, "returnString[0] = " + returnString[0] + "  returnString[1] = " + returnString[1]);
                // 去除标志位，接受二维码的标识。
                onReceivedCodeResultString = false;
                // 处理蓝牙发送过来的数据
                handleResponseCommand(returnString, intent);

            } else if (onReceivedResultString.contains("passwordrequest")) {
                //只有 "passwordrequest" 这一个字符串，才去连接
                if (longPressDevice != null) {
                    // Long-press flow: the device asks for a password, and the reset confirmation
                    // is shown instead of the password path.
                    Mylog.e(logTag, "showResetPasswordDialog();");
                    showResetPasswordDialog2();
                    dismissWaitDialog();
                    mHandler.removeMessages(BLUETOOTH_NOT_PAIRE_RESULT);
                } else {
                    Mylog.e(logTag, "goToConnectDevice();");
                    mHandler.removeMessages(BLUETOOTH_NOT_PAIRE_RESULT);
                    connectWithStoredPassword();
                }
            } else if (onReceivedCodeResultString) {
                // 如果是20个字节的数据取出来。
                codeStringBuffer.append(onReceivedResultString);
                Mylog.e(logTag, "codeStringBuffer = "+codeStringBuffer);
                // Notification chunks are read as at most 20 characters. A shorter chunk ends the
                // code: for example 20 + 20 + 7 characters end on the third chunk.
                if (onReceivedResultString.length() < 20) { // 小于20个的数据，是最后一段。
                    String fullCodeScanResult = codeStringBuffer.toString();
                    Mylog.e(logTag, "codeStringBuffer = " + fullCodeScanResult);

                    // A joined code shorter than 163 characters is only logged, and
                    // onReceivedCodeResultString stays true, so following chunks keep appending.
                    if (fullCodeScanResult.length() >= 163) {
                        // 去除接受二维码的标识
                        onReceivedCodeResultString = false;
                        // 得到扫描回来的条形码，开始请求数据，
                        handleScanResult(fullCodeScanResult);
                    } else {
                        Mylog.e(logTag, "codeStringBuffer.length()小于163 商品系列号解码出错");
                    }
                }
            }
        } else {
            Mylog.e(logTag, "beginArrays == null");
        }
    }

    /**
     * 处理蓝牙发送过来的数据
     */
    private void handleResponseCommand(String[] returnString, Intent intent) {
        // Handles commands by key. A command with any other key is ignored.
        switch (returnString[0]) {
            // Starts a new decode result. Its first part is the value after "decoderesult:", and
            // later chunks without a colon are appended by handleDataAvailable.
            case "decoderesult":
                //将标识置为true
                onReceivedCodeResultString = true;
                codeStringBuffer.setLength(0);
                codeStringBuffer.append(returnString[1]);
                break;

            case "passwordrequest":
                break;

            case "password":
                // Only the visible screen reports reset success. The RESET_PASSWORD_RESULT timeout
                // otherwise reports failure after 3000 ms.
                if (isTopActivity(BlueToothActivity.this)) {
                    onResetPasswordSuccess();
                }
                break;

            case "result":
                // Replies count only after this screen has written a password. The flag is cleared
                // first so a repeated reply is ignored.
                if (isPasswordSent) {
                    isPasswordSent = false;

                    if (returnString[1].equals("1")) {
                        // Must run before handleServicesDiscovered, which nulls connectingDevice,
                        // the device whose address the password is stored under.
                        savePassword(pendingPassword);
                        handleServicesDiscovered(intent);
                    } else if (returnString[1].equals("0")) {
                        Mylog.e(logTag, "{result:0} 连接失败");
                        if (isDefaultPasswordConnect) {
                            Mylog.e(logTag, "判断为默认获取密码连接");
                            // The stored password is cleared, so when the device reconnects 2010
                            // ms later loadPassword finds nothing and the input dialog opens.
                            mHandler.sendEmptyMessageDelayed(AUTOMATIC_CONNECTION, 2010);
                            savePassword("");
                        } else {
                            Mylog.e(logTag, "显示密码不匹配");
                            // A password typed by the user was refused: the link is dropped and
                            // pendingDevice cleared so the disconnect matches no retry case.
                            disconnectBluetooth();
                            showErrorTip(getString(R.string.string_oldPassword_is_wrong));
                            pendingDevice = null;
                        }
                    } else {
                        showErrorTip(getString(R.string.error_bluetooth_paire_fail));
                    }
                }
                break;

            case "voltage":
                // Kept for openDeviceDetail and shown in BluetoothDetailActivity.
                connectedVoltage = BluetoothUtil.getDeviceVoltage(returnString[1]);
                break;
        }
    }

    /**
     * Keyed by device address in the default shared preferences. It does nothing when
     * connectingDevice is null, so it must be called before the device is promoted.
     */
    private void savePassword(String password) {
        if (connectingDevice != null) {
            String deviceAddress = connectingDevice.getAddress();

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(deviceAddress, password);
            editor.commit();
        }
    }

    private String loadPassword(String address) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String password = sp.getString(address, "");

        Mylog.e(logTag, "获取设备密码： address = " + address);
        return password;
    }

    /**
     * Rebuilds the visible list from every scanned device minus the connected one, which is shown
     * in the paired area instead.
     */
    private void refreshDeviceList() {
        deviceList.clear();
        deviceList.addAll(scannedDevices);
        // 不重复显示已连接的设备
        deviceList.remove(connectedDevice);
        notifyListChanged();
    }

    private void showErrorTip(String text) {
        connectedTipText.setText(text);
        connectedTipLayout.setVisibility(View.VISIBLE);
    }

    private void hideTip() {
        connectedTipLayout.setVisibility(View.GONE);
    }

    /**
     * Looks up views and wires listeners. initData2 relies on serviceListView, and showTipDialog
     * on titleText, being assigned here.
     */
    private void bindViews() {
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);
        bluetoothSwitch = (CheckBox) findViewById(R.id.cb_switch_of_blue_tooth);
        deviceNameText = (TextView) findViewById(R.id.tv_name_of_service);
        hintText = (TextView) findViewById(R.id.tv_hints_in_red);
        pairedServiceLayout = (LinearLayout) findViewById(R.id.ll_paired_service);
        connectedServiceLogo = (ImageView) findViewById(R.id.iv_connected_service_logo);
        connectedServiceNameText = (TextView) findViewById(R.id.tv_connected_service_name);
        availableServicesLayout = (LinearLayout) findViewById(R.id.ll_available_services);
        serviceListView = (ListView) findViewById(R.id.lv_service_list);
        connectedTipLayout = (RelativeLayout) findViewById(R.id.rl_bluetooth_have_connected);
        connectedTipText = (TextView) findViewById(R.id.tv_bluetooth_connected_tip);
        connectedConfirmButton = (Button) findViewById(R.id.btn_connected_confirm);
        connectedServiceButtonLayout = (RelativeLayout) findViewById(R.id.rl_connected_service_btn);

        serviceListView.setOnItemClickListener(deviceClickListener);
        serviceListView.setOnItemLongClickListener(deviceLongClickListener);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        connectedServiceButtonLayout.setOnClickListener(this);
        bluetoothSwitch.setOnClickListener(this);
        pairedServiceLayout.setOnClickListener(this);
        connectedConfirmButton.setOnClickListener(this);

        scanActivateButton = (Button) findViewById(R.id.btn_scan_activate);
        scanActivateButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.title_tv);
    }

    private void initData2() {
        Mylog.e(logTag, "initData()");

        deviceListAdapter = new BluetoothDeviceAdapter(this, deviceList);
        serviceListView.setAdapter(deviceListAdapter);

        // Order matters: checkBluetoothSwitch and showLocalBluetoothName use the adapter that
        // initBluetoothAdapter sets, and the service is bound last.
        checkBleSupport();
        initBluetoothAdapter();
        checkBluetoothSwitch();
        showLocalBluetoothName();
        bindBleService();

        // isOnline is read once here. updateScanActivateButton, checkActivateEntry and
        // loadUserType all rely on it.
        isOnline = SpUtil.getBoolean(this, "is_online", false);
    }

    /**
     * The disconnected action hides the paired area and disables the extra button. The data action
     * marks the service available, shows the device name and may open the activation dialog right
     * away.
     */
    private void updateConnectionUi(String action) {
        if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) { // 断开连接
            hintText.setText(R.string.string_service_is_disconnect);
            hintText.setVisibility(View.VISIBLE);
            pairedServiceLayout.setVisibility(View.GONE);
            isServiceAvailable = false;
            updateScanActivateButton();
        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            hintText.setText(R.string.string_start_scan);
            hintText.setVisibility(View.VISIBLE);
            pairedServiceLayout.setVisibility(View.VISIBLE);
            connectedServiceNameText.setText(getConnectedDeviceName());

            isServiceAvailable = true;
            updateScanActivateButton();
            // Opens the activation or transfer dialog as soon as a device is unlocked, but only
            // for online users whose activateMode is 2 or 3.
            checkActivateEntry();
        }
    }

    /**
     * Clears isServiceAvailable too, so the extra button hides or greys out together with the
     * paired area.
     */
    private void hideServiceInfo() {
        hintText.setVisibility(View.GONE);
        pairedServiceLayout.setVisibility(View.GONE);
        isServiceAvailable = false;

        updateScanActivateButton();
    }

    private void showDeviceListArea() {
        availableServicesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the list also empties both device lists, so turning Bluetooth back on starts from an
     * empty list.
     */
    private void hideDeviceListArea() {
        availableServicesLayout.setVisibility(View.GONE);

        clearDeviceLists();
    }

    /**
     * Falls back to the address when the device reports a null or empty name, and returns an empty
     * string with no connected device.
     */
    private String getConnectedDeviceName() {
        String connectedDevName = "";

        if (connectedDevice != null) {
            connectedDevName = connectedDevice.getName();

            if (connectedDevName == null || connectedDevName.equals("")) {
                connectedDevName = connectedDevice.getAddress();
            }
        }
        return connectedDevName;
    }

    //----------------二维码， 扫描，扫描后-------开始---------------------------//

    private StringBuffer codeStringBuffer = new StringBuffer();
    // 处理蓝牙发送过来的二维码。
    private Boolean onReceivedCodeResultString = false;
    //创建Dialog的引用
    private PopupWindow codeResultPopup;

    private PopupWindow currentPopup;

    /**
     * Without network it clears the guard and, on the test server, logs and shows the code before
     * checking for the network-unusual result. With network it needs a location fix and an empty
     * pendingRequests before sending.
     */
    public void handleScanResult(String fullCodeScanResult) {
        //拿到的二维码字符串为@"result"，需要对二维码字符串进行拆分取出
        String[] scanResultArr = BluetoothUtil.getTwoScanResult(fullCodeScanResult);
        // An empty split result shows the raw check text as a toast and sends nothing.
        if (scanResultArr.length == 0) {
            MyToastUtil.getInstance().showFalseCustomToastOnCenter("null == scanResultArr || scanResultArr.length == 0");
            return;
        }
        if (!SystemUtils.isNetAviable(this, false)) {

            resetScanState();
            // Offline codes are written to the log file and shown in the result popup only when
            // AppGlobals.USE_TEST_SERVER is set.
            if (AppGlobals.USE_TEST_SERVER) {
                if (scanResultArr.length > 1) {
                    writeCodeLog(scanResultArr[1]);
                    showCodeResultDialog(scanResultArr[1]);
                } else {
                    showCodeResultDialog("null");
                }
            }
            //网络异常判断
            if (scanResultArr.length > 1) {
                // Element 1 of the split result is what is checked for the network-unusual status.
                openNetworkUnusualIfNeeded(scanResultArr[1]);
            }

            return;
        }
        dismissCodeResultDialog();
        AppGlobals.setCurrentLocation(LocationManager.getInstance().getLocation());
        //检测点位经度
        if (AppGlobals.getCurrentLocation() == null) {
            // The fix is requested again before returning, but the user has to scan again to use
            // it.
            AppGlobals.setCurrentLocation(LocationManager.getInstance().getLocation());
            Mylog.e(logTag, "null == IMConfig.im_location");

            MyToastUtil.getInstance().showToastOnCenter(getString(R.string.string_locate_fail));
            return;
        }
        // 包括点击和扫码
        if (pendingRequests.size() > 0) {
            // Rejects a second code while a lookup is in flight, which also blocks repeated chunks
            // of the same code.
            Mylog.e(logTag, "sendCodeToPlatform() mList.size() > 0 And return");
            return;
        }
        //发送数据
        pendingRequests.add(1);
        // The marker is added before sending, so a code arriving during the request is dropped by
        // the check above.
        sendCodeToPlatform2(fullCodeScanResult);
    }

    /**
     * Shows the code in a popup whose right button opens the log file. Only the newest popup is
     * kept in currentPopup, and an older one is dismissed after the new one is shown.
     */
    private void showCodeResultDialog(String textViewContext) {
        codeResultDialogData = new InputDialogClass();
        codeResultDialogData.title = getString(R.string.string_code_result_text);
        codeResultDialogData.leftButtonText = getString(R.string.cancel);
        codeResultDialogData.rightButtonText = getString(R.string.string_open);
        codeResultDialogData.isDeviceNameGone = true;
        codeResultDialogData.isInput1Gone = true;
        codeResultDialogData.isInput2Gone = true;
        codeResultDialogData.isTextViewGone = false;
        codeResultDialogData.textViewContext = textViewContext;

        codeResultPopup = ViewUtils.showOneInputDialog(this, codeResultDialogData, scanResultListener);
        codeResultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // A freshly inflated layout view serves only as the anchor that showAtLocation needs.
        codeResultPopup.showAtLocation(getLayoutInflater().inflate(R.layout.activity_bluetooth, null), Gravity.CENTER, 0, 0);

        if (currentPopup != null) {
            currentPopup.dismiss();
            currentPopup = null;
        }
        currentPopup = codeResultPopup;

        codeResultPopup = null;
    }

    /**
     * Dismisses without nulling, so a later call on the same popup repeats the dismiss.
     */
    private void dismissCodeResultDialog() {
        if (currentPopup != null) {
            currentPopup.dismiss();
        }
    }

    private void writeCodeLog(String code) {
        // 将其写到文件里
        String sdcardPath = StoragePaths.BLUETOOTH_RESULT_FILE;
        // Appends one line per code, for example "Code: X  Time: 2000-01-01 12:00:00" followed by
        // CRLF.
        String codeToWrite = "Code: " + code + "  Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())) + "\r\n";
        Boolean isWriteSuc = FileUtils.writeFile(sdcardPath, codeToWrite, true);
        if (isWriteSuc) {
            Mylog.e(logTag, "写入" + codeToWrite + "success");
        } else {
            Mylog.e(logTag, "写入" + codeToWrite + "fail");
        }
    }

    private void openLogFile() {
        // 打开TXT文档
        try {
            String str = StoragePaths.BLUETOOTH_RESULT_FILE;
            // Drops the first character of the stored path before building the file URI.
            String fileName = str.substring(1, str.length());
            File file = new File(fileName);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "text/plain");
            startActivity(intent);
        } catch (Exception e) {
            // Covers failures such as having no app for text/plain, which become a toast.
            Mylog.e(logTag, e.toString());
            MyToastUtil.getInstance().showFalseCustomToastOnCenter(getString(R.string.string_open_file_fail));
        }
    }

    /**
     * Releases the lookup guard and closes any wait dialog. Called on offline codes, errors, empty
     * replies and resume.
     */
    private void resetScanState() {
        pendingRequests.clear();
        dismissWaitDialog();
    }

    // 点击或者扫描二维码后，向后台发送请求
    private synchronized void sendCodeToPlatform2(final String code) {

        //避免反复请求
        if (code == null || code.length() == 0) {
            // An empty code only clears the guard, so the next scan is accepted.
            pendingRequests.clear();
            return;
        }

        showWaitDialog(getString(R.string.error_wait_and_loading));

        if (product == null) {
            product = new Product();
        }

        // The shared product object is reused across scans and filled again each time, and
        // openScanResults passes it on.
        product.result = Product.ResultType.Normal.name();
        product.counterfeit = null;
        product.code = code;
        product.location_x = "" + AppGlobals.getCurrentLocation().longitude;
        product.location_y = "" + AppGlobals.getCurrentLocation().latitude;
        product.location_adr = AppGlobals.getCurrentLocation().addr;
        product.suntechkey = StoragePaths.appCacheDir;
        product.scanMode = 0;

        // Treats "null", an empty string, "0.0" and the string form of Double.MIN_VALUE as no fix.
        // The guard is cleared in that case so the user can scan again.
        if (product.location_x != null && !product.location_x.equals("null") && !product.location_x.equals("4.9E-324") && !product.location_x.equals("") && !product.location_x.equals("0.0")) {
            HttpDataAsyncHelper.queryProduct(product, requestCallback);
        } else {
            MyToastUtil.getInstance().showToastOnCenter(getString(R.string.string_locate_fail));
            resetScanState();
        }
    }

    /**
     * COME_FROM carries this class's simple name so ScanResultsActivity can tell where it was
     * opened from.
     */
    private void openScanResults(String url) {
        Intent intent = new Intent(this, ScanResultsActivity.class);
        Mylog.e(logTag, url);
        intent.putExtra("web_url", url);
        intent.putExtra("COME_FROM", logTag);
        Bundle b = new Bundle();
        b.putSerializable("ProductObject", product);
        intent.putExtras(b);
        startActivityWithTransition(intent);
    }

    private void startActivityWithTransition(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    //----------------二维码， 扫描，扫描后-------结束---------------------------//

    /**
     * 开启蓝牙服务
     */
    private void bindBleService() {
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);

        boolean isBindSuccess;

        // BIND_AUTO_CREATE starts the service if needed. serviceConnection receives it later, so
        // bluetoothService stays null until then.
        isBindSuccess = bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        Mylog.e(logTag, "Try to bindService = " + isBindSuccess);
    }
    /**
     * 完成服务的绑定功能
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder b) {
            bluetoothService = ((BluetoothLeService.LocalBinder) b)
                    .getService();
            // A failed initialize is only logged, and bluetoothService is still kept.
            if (!bluetoothService.initialize()) {
                Mylog.e(logTag, "Unable to initialize Bluetooth");
            }
            Mylog.e(logTag, "mBluetoothLeService is okay");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothService = null;
        }
    };

    /**
     * 用于接收 BluetoothLeService 发回来的各种广播
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards every registered action, including the ones handleGattBroadcast has no
            // branch for.
            handleGattBroadcast(context, intent);
        }
    };

    /**
     * 已连接设备时先弹出确认框，否则直接退出
     */
    private void handleLeftButton() {
        // With an unlocked device the user must confirm before leaving.
        if (getConnectedDevice() != null) {
            showExitConfirmDialog();
        } else {
            finish();
        }
    }

    /**
     * 蓝牙未断开就退出，
     * 弹出提示窗
     */
    private AlertDialog exitConfirmDialog = null;

    private String connectedVoltage = "";

    private void showExitConfirmDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.alert_dialog_two_button, null);

        TextView content = (TextView) v.findViewById(R.id.textView2);
        // The view btn_update_later only closes the dialog, and btn_update_now closes it and
        // finishes the activity.
        Button updateNowButton = (Button) v.findViewById(R.id.btn_update_later);
        Button updateLaterButton = (Button) v.findViewById(R.id.btn_update_now);
        content.setText(getString(R.string.error_disconnect_device));

        updateNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitConfirmDialog.dismiss();
            }
        });

        updateLaterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitConfirmDialog.dismiss();
                finish();
            }
        });

        exitConfirmDialog = new AlertDialog.Builder(this).create();
        exitConfirmDialog.setView(v, 0, 0, 0, 0); // 设置自定义的内容，并清除Ｍeasure spec边距
        exitConfirmDialog.setCanceledOnTouchOutside(true);
        exitConfirmDialog.show(); // “show()方法必须在setContentView()方法之后调用”
    }

    /**
     * Static because it depends only on action strings. It is built fresh on each onResume
     * registration.
     */
    private static IntentFilter createGattIntentFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        filter.addAction("com.example.bluetooth.le.GATT_STATUS_133");
        filter.addAction(BluetoothDevice.ACTION_UUID);

        return filter;
    }

    /**
     * Each setter keeps rightButtonState, label, background and text colour together. onClick and
     * the STOP_SEARCH_BLUETOOTH handler both read the state.
     */
    private void setStateUnclickable() {
        rightButtonState = stateUnclickable;
        Mylog.e(logTag, "rightButtonState = UNCLICKABLE_STATE;" + "  :" + rightButtonState);

        rightButton.setBackgroundResource(R.drawable.btn_search_unclickable);
        rightButton.setText(getString(R.string.string_search));
        rightButton.setTextColor(ContextCompat.getColor(this, R.color.gray_white2));
    }

    private void setStateFree() {
        rightButtonState = stateFree;
        Mylog.e(logTag, "rightButtonState = FREE_STATE;" + "  :" + rightButtonState);

        rightButton.setBackgroundResource(R.drawable.btn_clickable_search);
        rightButton.setText(getString(R.string.string_search));
        rightButton.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    private void setStateSearching() {
        rightButtonState = stateSearching;
        Mylog.e(logTag, "rightButtonState = SEARCHING_STATE;" + "  :" + rightButtonState);

        rightButton.setBackgroundResource(R.drawable.btn_clickable_search);
        rightButton.setText(getString(R.string.string_stop));
        rightButton.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * 检测设备是否支持ble
     */
    private void checkBleSupport() {
        // Only warns. The screen continues without LE support.
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 初始化蓝牙适配器
     */
    private void initBluetoothAdapter() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter is only reported. Later calls such as showLocalBluetoothName use the
        // adapter without a check.
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the pairing wait dialog and asks the service to connect. If the service is not bound
     * yet, it only logs and no dialog appears.
     */
    private void connectBluetooth2(String address, int selectedPosition) {
        if (bluetoothService != null) {
            showWaitDialog(getString(R.string.error_bluetooth_paireing));

            Mylog.e(logTag, "connectBluetooth()  执行Success");
            bluetoothService.connect(address);

            if (selectedPosition >= 0) {
                deviceList.size();
            }
        } else {
            Mylog.e(logTag, "connectBluetooth()  执行失败");
        }
    }

    /**
     * 断开蓝牙连接
     */
    private void disconnectBluetooth() {
        if (bluetoothService != null) {
            Mylog.e(logTag, "disConnectBluetooth()  执行Success");
            bluetoothService.disconnect();
        } else {
            Mylog.e(logTag, "disConnectBluetooth()  执行失败");
        }
    }

    /**
     * 关闭蓝牙功能
     */
    private void turnOffBluetooth() {
        disconnectBluetooth();
        // Switches the whole adapter off, and the list is cleared so stale devices do not stay
        // visible.
        bluetoothAdapter.disable();
        scanActivateButton.setVisibility(View.GONE);

        clearDeviceLists();
    }

    /**
     * 开启蓝牙功能
     */
    private void requestEnableBluetooth() {
        Intent enableBtIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(enableBtIntent, 1);
    }

    private void showLocalBluetoothName() {
        String name = bluetoothAdapter.getName();
        deviceNameText.setText(name);

        String address = bluetoothAdapter.getAddress();
        Mylog.e(logTag, "bluetooth name =" + name + " address =" + address);
    }

    /**
     * 检测蓝牙功能状态
     * 正常则开始扫描
     * 并添加消息判断超时
     */
    private void checkBluetoothSwitch() {
        // When enabled, a timed scan starts only from stateUnclickable. For example, returning to
        // an idle stateFree screen keeps the current list.
        if (bluetoothAdapter.isEnabled()) {
            Mylog.e(logTag, "checkBlueToothSwitch");

            if (rightButtonState == stateUnclickable) {
                setStateSearching();
                startScan();
                Mylog.e(logTag, " onActivityResult  mHandler.sendEmptyMessageDelayed(STOP_SEARCH_BLUETOOTH, SEARCH_TIME);");
                mHandler.sendEmptyMessageDelayed(STOP_SEARCH_BLUETOOTH, SEARCH_TIME);
            }

            bluetoothSwitch.setSelected(true);
        } else {
            setStateUnclickable();
            bluetoothSwitch.setSelected(false);
        }
    }

    /**
     * Empties both lists before scanning so only devices seen in this scan are listed.
     */
    private void startScan() {
        clearDeviceLists();
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    private void restartScan() {
        resetScanLists();
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    private void stopScan() {
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    private void clearDeviceLists() {
        scannedDevices.clear();
        deviceList.clear();

        notifyListChanged();
    }

    private void resetScanLists() {
        scannedDevices.clear();
        deviceList.clear();

        notifyListChanged();
    }

    /**
     * Posts to the UI thread so it can be called from the scan callback as well as from UI code.
     */
    private void notifyListChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Collects named devices. deviceList skips the connected device, while scannedDevices keeps
     * every one so refreshDeviceList can rebuild the visible list later.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
                             byte[] scanRecord) {

            // Unnamed devices, including ones reporting the literal name "null", are never listed.
            if ((device == null) || (device.getName() == null) || (device.getName().equals("null")) || device.getName().equals("")) {
                return;
            }

            BluetoothDevice connectedDevice = getConnectedDevice();

            if (connectedDevice == null || !device.equals(connectedDevice)) {

                if (deviceList.size() > 0) {
                    // BluetoothDevice.equals compares addresses, so repeated advertisements of one
                    // device add a single row.
                    if (!deviceList.contains(device)) {
                        deviceList.add(device);
                    }
                } else {
                    deviceList.add(device);
                }

                notifyListChanged();
            }

            if (scannedDevices.size() > 0) {
                if (!scannedDevices.contains(device)) {
                    scannedDevices.add(device);
                }
            } else {
                scannedDevices.add(device);
            }
        }
    };

    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // Scanning stops before connecting, and the button returns to Search.
            setStateFree();
            stopScan();
            //选择的设备的蓝牙的名称
            BluetoothDevice device = deviceList.get(position);
            connectBluetooth2(device.getAddress(), position);
            // Clearing the long-press target sends the coming "passwordrequest" down the password
            // path instead of the reset dialog.
            longPressDevice = null;
            Mylog.e(logTag, "onItemClick()  Device's name = " + device.getName());

            // From here the disconnect handling and the 5000 ms BLUETOOTH_NOT_PAIRE_RESULT timeout
            // treat this device as the current attempt.
            setPendingDevice(device);
            showWaitDialog(getString(R.string.error_bluetooth_paireing));
            //5秒后还是没发广播，就开始断开连接
            mHandler.sendEmptyMessageDelayed(BLUETOOTH_NOT_PAIRE_RESULT, CONNECT_DELAY);
        }
    };

    // 长点击
    private Boolean isLongPressReset = false;
    /**
     * 仅在 AppGlobals.USE_TEST_SERVER 为 true 时允许长按重置密码
     */
    private AdapterView.OnItemLongClickListener deviceLongClickListener = new AdapterView.OnItemLongClickListener() {

        // Starts a password reset on the pressed device. Returning true stops the normal item
        // click from also firing.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                       long id) {

            // Returning false outside the test server lets the press fall through to a normal
            // click.
            if (!AppGlobals.USE_TEST_SERVER) {
                return false;
            }

            isLongPressReset = true;
            longPressDevice = deviceList.get(position);
            connectBluetooth2(longPressDevice.getAddress(), position);

            //5秒后还是没广播，就开始断开连接
            mHandler.sendEmptyMessageDelayed(RESET_PASSWORD_RECONNECT, RECONNECT_DELAY);
            return true;
        }
    };

    private final int MAX_AUTO_RETRY = 3;

    /**
     * Sent 2010 ms after a stored password is refused. The handler disconnects and reconnects
     * pendingDevice.
     */
    private final int AUTOMATIC_CONNECTION = 102;

    /**
     * 重试次数
     */
    private int retryCount = 0;
    private final int NO_CONNECT = 0;
    private final int SHORT_DELAY = 1000;
    /**
     * 校验密码后，5秒后获取结果，还是没有收到ACTION_GATT_SERVICES_DISCOVERED广播，那么
     * disconnectBluetooth();
     */
    private static final int BLUETOOTH_NOT_PAIRE_RESULT = 104;
    /**
     * 5 × 1000 = 5000 ms allowed from a tap or services discovery to the device's
     * "passwordrequest".
     */
    private final int CONNECT_DELAY = 5 * SHORT_DELAY;

    /**
     * Only one wait dialog exists at a time, since showWaitDialog dismisses the previous one
     * before building another.
     */
    private AlertDialog waitDialog = null;
    /**
     * 输入密码的对话框
     */
    private Boolean isPasswordCancelled = false;
    /**
     * True except while the entered password is being sent, so closing the password dialog by any
     * other route drops the link.
     */
    private Boolean shouldDisconnectOnDismiss = true;

    /**
     * The dialog data is built once and reused, so a later device keeps the first device's name.
     * The popup is rebuilt whenever dismissPasswordDialog has cleared it.
     */
    private void showPasswordInputDialog(String srvName) {
        if (passwordInputData == null) {
            passwordInputData = new InputDialogClass();
            passwordInputData.title = getString(R.string.string_request_to_connect_bt);
            passwordInputData.leftButtonText = getString(R.string.cancel);
            passwordInputData.rightButtonText = getString(R.string.string_match);
            passwordInputData.isDeviceNameGone = false;
            passwordInputData.deviceName = srvName;
            passwordInputData.isInput2Gone = true;
            passwordInputData.isInput1Gone = false;
            passwordInputData.isTextViewGone = true;
            passwordInputData.input1Hint = getString(R.string.string_please_input_device_pwd);
        }
        if (passwordInputPopup == null) {
            passwordInputPopup = ViewUtils.showOneInputDialog(this, passwordInputData, passwordInputListener);
            passwordInputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismissPasswordDialog();
                }
            });
        }

        // A freshly inflated layout serves only as the anchor for showAtLocation.
        passwordInputPopup.showAtLocation(getLayoutInflater().inflate(R.layout.activity_bluetooth, null), Gravity.CENTER, 0, 0);
    }

    /**
     * Also runs from the popup's own dismiss listener, so any way of closing the dialog reaches
     * the disconnect check below.
     */
    private void dismissPasswordDialog() {
        if (passwordInputPopup != null) {
            passwordInputPopup.dismiss();
            passwordInputPopup = null;
        }

        // Disconnect bluetooth when the dialog is dismissed if [should disconnect]
        if (shouldDisconnectOnDismiss) {
            // The disconnect produces a GATT disconnected broadcast that handleGattDisconnect
            // sorts by the cancel flag.
            disconnectBluetooth();
        }
    }

    /**
     * Asks whether to reset the long-pressed device's password. Confirming writes the reset
     * command and waits up to RESET_DELAY for a "password:" reply. Any other close disconnects.
     */
    private void showResetPasswordDialog2() {

        if (resetPasswordData == null) {
            resetPasswordData = new InputDialogClass();
            resetPasswordData.title = getString(R.string.string_is_reset_password);
            resetPasswordData.leftButtonText = getString(R.string.cancel);
            resetPasswordData.rightButtonText = getString(R.string.dialog_accp);
            resetPasswordData.isDeviceNameGone = true;
            resetPasswordData.isInput2Gone = true;
            resetPasswordData.isInput1Gone = true;
            resetPasswordData.isTextViewGone = true;
        }
        if (resetPasswordPopup == null) {
            resetPasswordPopup = ViewUtils.showOneInputDialog(this, resetPasswordData,
                    new InputDialogListener() {
                        @Override
                        public void select(int id) {
                            switch (id) {
                                case R.id.btn_left_one_editview:
                                    dismissResetPasswordDialog();
                                    clearResetTarget();
                                    disconnectBluetooth();
                                    break;
                                case R.id.btn_right_one_editview:
                                    // Set before dismissing so the dismiss listener keeps the link
                                    // open for the reply.
                                    isResetPasswordConfirmed = true;
                                    dismissResetPasswordDialog();

                                    String sentString = "{#*#*" + "000001" + "*#*#:}";
                                    bluetoothService.WriteValue(sentString);

                                    showWaitDialog(getString(R.string.error_wait_and_loading));
                                    // RESET_PASSWORD_RESULT reports failure after 3000 ms unless
                                    // onResetPasswordSuccess removes it first.
                                    mHandler.sendEmptyMessageDelayed(RESET_PASSWORD_RESULT, RESET_DELAY);
                                    break;
                            }
                        }

                        @Override
                        public void getInputDialogClass(InputDialogClass idc) {
                        }
                    });

            resetPasswordPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The confirm flag is used once: it is cleared here so a later close of this
                    // reused popup disconnects again.
                    if (isResetPasswordConfirmed) {
                        isResetPasswordConfirmed = false;
                    } else {
                        disconnectBluetooth();
                    }
                    dismissResetPasswordDialog();
                }
            });
        }

        resetPasswordPopup.showAtLocation(getLayoutInflater().inflate(R.layout.activity_bluetooth, null), Gravity.CENTER, 0, 0);
    }

    /**
     * Keeps the popup reference, so showResetPasswordDialog2 reuses the same popup and listener
     * next time.
     */
    private void dismissResetPasswordDialog() {
        if (resetPasswordPopup != null) {
            resetPasswordPopup.dismiss();
        }
    }

    private void onResetPasswordSuccess() {
        // Removing the timeout first stops a later failure tip from following the success tip.
        mHandler.removeMessages(RESET_PASSWORD_RESULT);
        dismissWaitDialog();
        showTipDialog(getString(R.string.string_tips),
                getString(R.string.string_reset_password_success),
                new InputDialogListener() {
                    @Override
                    public void select(int id) {
                        dismissTipDialog();
                        clearResetTarget();
                    }

                    @Override
                    public void getInputDialogClass(InputDialogClass idc) {
                    }
                });

        // Ending the reset and disconnecting sends the next disconnect broadcast to the branch
        // that only closes the wait dialog.
        isLongPressReset = false;
        disconnectBluetooth();
    }

    private void onResetPasswordFail() {
        dismissWaitDialog();
        showTipDialog(getString(R.string.string_tips),
                getString(R.string.string_reset_password_fail),
                new InputDialogListener() {
                    @Override
                    public void select(int id) {
                        dismissTipDialog();
                        clearResetTarget();
                    }

                    @Override
                    public void getInputDialogClass(InputDialogClass idc) {
                    }
                });

        isLongPressReset = false;
        disconnectBluetooth();
    }

    /**
     * Once cleared, a later "passwordrequest" follows the normal password path.
     */
    private void clearResetTarget() {
        longPressDevice = null;
    }

    // 向蓝牙模块发送获取密码后，延时发送。
    private final String PASSWORD_DATA_KEY = "CONNECT_BLUETOOTH_PRIVATELY_DATA_KEY";

    /**
     * The password travels in the message bundle under PASSWORD_DATA_KEY and is written
     * SHORT_DELAY, 1000 ms, after the device's request.
     */
    private void sendPasswordDelayed(String password) {
        Message msg = new Message();
        msg.what = BLUETOOTH_CONNECT_PRIVTELY;

        Bundle bd = new Bundle();
        bd.putString(PASSWORD_DATA_KEY, password);
        msg.setData(bd);

        mHandler.sendMessageDelayed(msg, SHORT_DELAY);
    }

    /**
     * Keeps the password so a "result:1" reply can store it, and sets isPasswordSent so only
     * replies after this write count.
     */
    private void sendPasswordToDevice(String password) {
        pendingPassword = password;

        // For example "1234" is written as "{password:1234}".
        String sentString = "{password:" + password + "}";
        bluetoothService.WriteValue(sentString);
        isPasswordSent = true;
    }

    /**
     * Held until the device answers, then saved under connectingDevice's address.
     */
    private String pendingPassword = "";

    private Boolean isResetPasswordConfirmed = false;
    private Boolean isPasswordSent = false;
    private Boolean isDefaultPasswordConnect = false;

    /**
     * Opens NetworkUnusalActivity when the code starts with a status of 1 and a result of 37. It
     * expects at least 14 characters, with a '.' inside the first 14 and another after index 4.
     */
    public void openNetworkUnusualIfNeeded(String scanResult){
        if (scanResult == null || scanResult.length() < 14
                || scanResult.substring(0,14).indexOf(".", 4) < 0
                || scanResult.indexOf(".", 14) < 0) {
            return;
        }
        String resultString = extractResultCode(scanResult);
        // For a code starting "1.ab37.cdefghi", status1 is "1" (text before the first '.'), and
        // result1 is "37" (text from index 4 up to the next '.').
        String status = scanResult.substring(0,14);
        String status1 = status.substring(0,status.indexOf("."));
        String result= status.substring(4);
        String result1 = result.substring(0,result.indexOf("."));
        //status1=>1  result1=>37
        if (("1".equals(status1))&&("37".equals(result1))){
            Intent netntent = new Intent(this,NetworkUnusalActivity.class);
            Log.e(logTag,scanResult);
            netntent.putExtra("resultString",resultString);
            netntent.putExtra("COME_FROM",logTag);
            startActivityWithTransition(netntent);
        }

    }


    /**
     * 显示等待框
     */
    protected void showWaitDialog(String contentText) {
        // Dismissing first keeps a single wait dialog, and dismissWaitDialog only ever sees the
        // newest one.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.log_wait_dialog, null);

        ImageView showlogo = (ImageView) v.findViewById(R.id.imageview_load);
        TextView content = (TextView) v.findViewById(R.id.tv_newversion_content);
        content.setText(contentText);

        Animation loading_animation = AnimationUtils.loadAnimation(this,
                R.anim.dialog_loading_animation);
        LinearInterpolator lir = new LinearInterpolator();
        loading_animation.setInterpolator(lir);
        showlogo.startAnimation(loading_animation);

        waitDialog = new AlertDialog.Builder(this).create();
        waitDialog.setView(v, 0, 0, 0, 0); // 设置自定义的内容，并清除Ｍeasure spec边距
        // Touches outside do not close it. Only dismissWaitDialog or a new wait dialog does.
        waitDialog.setCanceledOnTouchOutside(false); // 外部造作无效
        waitDialog.show(); // “show()方法必须在setContentView()方法之后调用”
    }

    /**
     * 取消等待框
     */
    protected void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    //网络异常时从扫描结果中取出结果码
    public String extractResultCode(String fullCodeScanResult) {
        // Returns null or an empty string unchanged.
        if (TextUtils.isEmpty(fullCodeScanResult) || (fullCodeScanResult == null)) {
            return fullCodeScanResult;
        }
        // 16 minus the two-character prefix gives 14. The result is the text from index 14 up to
        // the first '.', so "…(14 chars)37.5" yields "37".
        int resultLength = 16 - "@\"".length();
        String temp = fullCodeScanResult.substring(resultLength, fullCodeScanResult.length());
        String returnStr = temp.substring(0, temp.indexOf("."));
        return returnStr;
    }

    /**
     * Restores full window opacity when the tip popup closes, undoing the 0.60 dimming.
     */
    class WindowAlphaRestorer implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }
    }

    private PopupWindow tipPopup = null;

    protected void dismissTipDialog() {
        if (tipPopup != null) {
            if (tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
        }
    }

    /**
     * Each call builds a new popup and replaces tipPopup. dismissTipDialog closes only the newest
     * one.
     */
    protected void showTipDialog(String titleText, String contentText,
                                 InputDialogListener listener) {

        tipPopup = ViewUtils.oneTextOneButtonView(this, titleText,
                contentText, listener);
        tipPopup.setOnDismissListener(new WindowAlphaRestorer());

        if (!tipPopup.isShowing()) {
            tipPopup.showAtLocation(this.titleText, Gravity.CENTER, 0, 0);
            // Dims the activity behind the tip. WindowAlphaRestorer resets it to 1 on dismiss.
            setWindowAlpha(0.60f);

            // Hides the keyboard when no soft input mode was set, then writes UNSPECIFIED back to
            // the attributes object so later calls take the same branch.
            if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
            }
        }
    }

    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user leaves through the left button and its confirmation;
        // other keys, such as volume, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /********************************蓝牙连接代码----结束**********************************/
    Product product = new Product();
    /**
     * The handler
     */
    Handler mHandler = new Handler() {
        // The Handler is created with the activity on the main thread, so these cases run there
        // and may touch views. Each case is one timeout or deferred step from the flows above.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Stops only if still scanning. A scan the user already stopped is left alone.
                case STOP_SEARCH_BLUETOOTH:// 8秒后主动停止搜索
                    Mylog.e(logTag, "mHandler");
                    if (rightButtonState == stateSearching) {
                        setStateFree();
                        stopScan();
                    }
                    break;

                case BLUETOOTH_CONNECT_OVERTIME:
                    dismissWaitDialog();
                    MyToastUtil.getInstance().showToastOnCenter(getString(R.string.string_connect_bluetooth_overtime));
                    break;

                case AUTOMATIC_CONNECTION:
                    disconnectBluetooth();
                    // Needs pendingDevice to be non-null. The reconnect produces a new
                    // "passwordrequest", which now finds no stored password.
                    connectBluetooth2(pendingDevice.getAddress(), 0);
                    break;

                case BLUETOOTH_CONNECT_PRIVTELY:
                    String password = msg.getData().getString(PASSWORD_DATA_KEY);
                    sendPasswordToDevice(password);
                    break;

                // Fires when no "passwordrequest" arrived within 5000 ms of a tap or service
                // discovery.
                case BLUETOOTH_NOT_PAIRE_RESULT:
                    dismissWaitDialog();
                    showErrorTip(getString(R.string.error_bluetooth_paire_fail));
                    Mylog.e(logTag, "case DISCONNECT_BLUETOOTH:");
                    disconnectBluetooth();
                    break;

                case RESET_PASSWORD_RESULT:
                    onResetPasswordFail();
                    break;

                // Retries the reset connection once if no GATT connection cancelled this message
                // within 5000 ms.
                case RESET_PASSWORD_RECONNECT:
                    Mylog.e(logTag, "case RESET_PASSWORD_RECONNECT:");

                    if (longPressDevice != null) {
                        connectBluetooth2(longPressDevice.getAddress(), 0);
                    } else {
                        Mylog.e(logTag, "longSelectedBluetoothDevice 为空 重新连接失败！");
                    }
                    break;
                // Server messages reach the user through this case, and the lookup guard is
                // cleared so the user can scan again.
                case SHOW_NET_ERROR:
                    String returnValue = (String)msg.obj;
                    MyToastUtil.getInstance().showToastOnCenter(returnValue);
                    resetScanState();
                    break;
            }
        }
    };
    private static final int STOP_SEARCH_BLUETOOTH = 100;
    private static final int SHOW_NET_ERROR = 113;
    private static final int BLUETOOTH_CONNECT_PRIVTELY = 103;
    private static final int BLUETOOTH_CONNECT_OVERTIME = 101;
    /**
     * 8000 ms is how long a scan runs before STOP_SEARCH_BLUETOOTH ends it.
     */
    private static final int SEARCH_TIME = 8000;


    /**
     * 绑定地址，返回结果
     */
    HttpDataAsyncHelper.Callback requestCallback = new HttpDataAsyncHelper.Callback() {

        // Code "0" with a non-empty erpip opens the result page. Any other code shows the server
        // message or just clears the guard.
        @Override
        public void onSuccess(Bundle data) {
            String code = (String) data.get("code");
            String msg = (String) data.get("msg");
            //服务器返回的路径
            String erpIp = (String) data.get("erpip");
            String point = (String) data.get("point");
            if (erpIp != null && erpIp.contains("=")) {
                // Takes the text between the first '=' and the next '&', so "host?coid=ABC&x=1"
                // yields "ABC".
                String coId = erpIp.split("=")[1];
                product.companyId = coId.split("&")[0];
            }

            Mylog.e(logTag, erpIp);

            if (product == null) {
                product = new Product();
            }

            if (code != null && code.equals("0")) {

                if (erpIp != null && erpIp.length() > 0) {
                    product.result = Product.ResultType.Normal.name();
                    product.scan_integral = point;
                    openScanResults(erpIp);
                } else {
                    // A success with no page URL clears the guard so the next scan is accepted.
                    pendingRequests.clear();
                }
            } else {
                if (msg != null && msg.length() > 0) {
                    Message message = new Message();
                    message.what = SHOW_NET_ERROR;
                    message.obj  = msg;
                    // The server message goes through mHandler, so the toast and guard reset run
                    // on the main thread.
                    mHandler.sendMessage(message);
                } else {
                    resetScanState();
                }
            }

        }

        @Override
        public void onError(Exception e) {
            // Any failure releases the guard and the wait dialog.
            resetScanState();
        }
    };

    private InputDialogListener scanResultListener = new InputDialogListener() {
        @Override
        public void select(int id) {
            switch (id) {
                case R.id.btn_left_one_editview: // 取消
                    dismissCodeResultDialog();
                    break;

                // Opens the appended code log written by writeCodeLog.
                case R.id.btn_right_one_editview: // 打开记录文件
                    openLogFile();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void getInputDialogClass(InputDialogClass idc) {

        }
    };

    private InputDialogClass codeResultDialogData;

    private InputDialogClass passwordInputData;

    private PopupWindow passwordInputPopup = null;
    /**
     * Left cancels and disconnects. Right sends the text the dialog last reported through
     * getInputDialogClass, keeping the link open.
     */
    private InputDialogListener passwordInputListener = new InputDialogListener() {
        @Override
        public void select(int id) {
            switch (id) {
                case R.id.btn_left_one_editview: // 取消
                    // Set before dismissing, because the disconnect that follows must be
                    // recognised as a cancel and not as a refused password.
                    isPasswordCancelled = true;
                    dismissPasswordDialog();
                    break;

                case R.id.btn_right_one_editview:// 发送密码
                    sendPasswordToDevice(inputPassword);
                    // Both this dismiss call and the popup's dismiss listener read the flag, so it
                    // has to stay false until dismissPasswordDialog returns.
                    shouldDisconnectOnDismiss = false;
                    dismissPasswordDialog();
                    shouldDisconnectOnDismiss = true;
                    break;

                default:
                    break;
            }
        }

        @Override
        public void getInputDialogClass(InputDialogClass idc) {
            inputPassword = idc.input1;
        }
    };
    private String inputPassword;

    private InputDialogClass resetPasswordData;
    private PopupWindow resetPasswordPopup = null;

    private static final int RESET_PASSWORD_RESULT = 105;
    /**
     * 3 × 1000 = 3000 ms allowed for a "password:" reply after the reset command is written.
     */
    private final int RESET_DELAY = 3 * SHORT_DELAY;
    private final int RESET_PASSWORD_RECONNECT = 106;
    private final int RECONNECT_DELAY = 5 * SHORT_DELAY;

    // 1: HQ_INSPECTOR, 2: HQ_CODEMAPMANAGER, 3: HQ_TRANSFER
    private int activateMode = 0;
    // 1: Admin, 2: Brand, 3: Factory, 4: Supplier
    private int transferMode = 0;
    private Button scanActivateButton;

    /**
     * Acts only for online users with an unlocked device. Mode 1 does nothing, 2 opens the
     * activation choices, 3 opens the transfer choices, and the initial 0 does nothing.
     */
    public void checkActivateEntry() {
        if (!isOnline || !isServiceAvailable) {
            return;
        }
        if (activateMode == 1) {
            //什么也不做
            return;
        }

        if (activateMode == 2) {
            showScanActivateDialog();
        }

        if (activateMode == 3) {
            showTransferDialog();
        }
    }

    /**
     * Offers activation, scan cancellation and range deactivation screens. Each choice starts its
     * screen and closes the dialog.
     */
    private void showScanActivateDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.alert_dialog_selecet_scan_code_activate, null);

        Button btnActivate = (Button) v.findViewById(R.id.btn_scan_activate);
        Button btnCancellation = (Button) v.findViewById(R.id.btn_scan_cancellation);
        Button btnRangeActivate = (Button) v.findViewById(R.id.btn_range_deactivate);
        ImageButton btnCancal = (ImageButton) v.findViewById(R.id.ib_cancal);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() runs before the content is set, so the custom view replaces the dialog's default
        // layout.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(v);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        /**按屏幕比例设置dialog的宽高**/
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenH = metrics.heightPixels;
        int screenW = metrics.widthPixels;
        // Sized from the screen: on 1080 × 1920 this gives 756 × 960 pixels.
        layoutParams.width = screenW * 7 / 10;
        layoutParams.height = screenH * 5 / 10;
        window.setAttributes(layoutParams);

        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activateIntent = new Intent(BlueToothActivity.this, BlueToothScanActivateActivity.class);
                activateIntent.putExtra("key_activity", "value_activate");
                startActivity(activateIntent);
                dialog.dismiss();
            }
        });
        btnCancellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cancellationIntent = new Intent(BlueToothActivity.this, BlueToothScanCancellationActivity.class);
                cancellationIntent.putExtra("key_activity", "value_scancancellation");
                startActivity(cancellationIntent);
                dialog.dismiss();
            }
        });
        btnRangeActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rangeActivateIntent = new Intent(BlueToothActivity.this, RangeDeactivateCodeActivity.class);
                startActivity(rangeActivateIntent);
                dialog.dismiss();
            }
        });

        btnCancal.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    private Context context;
    /**
     * isOnline   控制是否登陆
     */
    private boolean isOnline;
    private TextView titleText;

    /**
     * Online with an unlocked device shows the active button only for user_type "1". Offline with
     * an unlocked device shows a grey, unclickable one. Otherwise it hides.
     */
    private void updateScanActivateButton() {
        if (isOnline && isServiceAvailable) {
            // 判断是否有权限
            String userType = SpUtil.getString(context,"user_type","");
            // Other user types leave the button as it was, so it keeps its earlier visibility.
            if (!"1".equals(userType)){
                return;
            }
            scanActivateButton.setVisibility(View.VISIBLE);
            scanActivateButton.setBackground(getResources().getDrawable(R.drawable.btn_background_red_blue));
            scanActivateButton.setFocusable(true);
            scanActivateButton.setTextColor(getResources().getColor(R.color.white));
        } else if (!isOnline && isServiceAvailable) {
            scanActivateButton.setVisibility(View.VISIBLE);
            scanActivateButton.setBackground(getResources().getDrawable(R.color.lightgray));
            scanActivateButton.setClickable(false);
            scanActivateButton.setTextColor(getResources().getColor(R.color.black));

        } else {
            scanActivateButton.setVisibility(View.GONE);
        }
    }

    /**
     * The buttons shown depend on transferMode. Factory (3) gets three choices, Brand (2) two and
     * Supplier (4) one. Admin (1) and the initial 0 show no dialog.
     */
    private void showTransferDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.alert_dialog_selecet_transfer_of_order, null);
        ImageButton btnCancal = (ImageButton) v.findViewById(R.id.ib_cancal);

        if (transferMode == 3) {
            Button btnTwo = (Button) v.findViewById(R.id.btn_scan_activate);
            btnTwo.setText(R.string.transfer);


            Button btnThree = (Button) v.findViewById(R.id.btn_scan_cancellation);
            btnThree.setText(R.string.purpose);

            Button btnFour = (Button) v.findViewById(R.id.btn_scan_transfer_of_order);
            btnFour.setText(R.string.b_grade);

            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(v);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            /**按屏幕比例设置dialog的宽高**/
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenH = metrics.heightPixels;
            int screenW = metrics.widthPixels;
            // 70% of the width by 60% of the height: 756 × 1152 pixels on 1080 × 1920.
            layoutParams.width = screenW * 7 / 10;
            layoutParams.height = screenH * 6 / 10;
            window.setAttributes(layoutParams);

            btnTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cancellationIntent = new Intent(BlueToothActivity.this, BlueToothScanCancellationActivity.class);
                    cancellationIntent.putExtra("key_activity", "value_transfer_order");
                    startActivity(cancellationIntent);
                    dialog.dismiss();
                }
            });
            btnThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent transferOfOrderIntent = new Intent(BlueToothActivity.this, SampleStartActivity.class);
                    transferOfOrderIntent.putExtra("key_activity", "value_activity_sample");
                    startActivity(transferOfOrderIntent);
                    dialog.dismiss();
                }
            });
            btnFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //起运寄样B
                    Intent scanCancellationIntent = new Intent(BlueToothActivity.this, SampleStartActivity.class);
                    scanCancellationIntent.putExtra("key_activity", "value_activity_trun_b");
                    startActivity(scanCancellationIntent);
                    dialog.dismiss();
                }
            });
            btnCancal.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

        }

        // Brand users see two sample choices, and the third button is hidden.
        if (transferMode == 2) {
            Button btnSample = (Button) v.findViewById(R.id.btn_scan_activate);
            btnSample.setText(R.string.purpose);
            Button btnDonament = (Button) v.findViewById(R.id.btn_scan_cancellation);
            btnDonament.setText(R.string.c_grade);
            Button btnDestroy = (Button) v.findViewById(R.id.btn_scan_transfer_of_order);
            btnDestroy.setVisibility(View.GONE);
            Button btnBack = (Button) v.findViewById(R.id.btn_state_back);

            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(v);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            /**按屏幕比例设置dialog的宽高**/
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenH = metrics.heightPixels;
            int screenW = metrics.widthPixels;
            layoutParams.width = screenW * 7 / 10;
            layoutParams.height = screenH * 5 / 10;
            window.setAttributes(layoutParams);

            btnSample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent transferOfOrderIntent = new Intent(BlueToothActivity.this, SampleStartActivity.class);
                    transferOfOrderIntent.putExtra("key_activity", "value_activity_sample");
                    startActivity(transferOfOrderIntent);
                    dialog.dismiss();
                }
            });
            btnDonament.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sampleOutIntent = new Intent(BlueToothActivity.this, SampleStartActivity.class);
                    sampleOutIntent.putExtra("key_activity", "value_activity_trun_c");
                    startActivity(sampleOutIntent);
                    dialog.dismiss();
                }
            });
            btnCancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        if (transferMode == 4) {
            Button btnSample = (Button) v.findViewById(R.id.btn_scan_activate);
            btnSample.setText(R.string.transfer);
            Button btnDonament = (Button) v.findViewById(R.id.btn_scan_cancellation);
            btnDonament.setVisibility(View.GONE);
            Button btnDestroy = (Button) v.findViewById(R.id.btn_scan_transfer_of_order);
            btnDestroy.setVisibility(View.GONE);
            Button btnBack = (Button) v.findViewById(R.id.btn_state_back);
            btnBack.setVisibility(View.GONE);

            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(v);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            /**按屏幕比例设置dialog的宽高**/
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenH = metrics.heightPixels;
            int screenW = metrics.widthPixels;
            layoutParams.width = screenW * 7 / 10;
            // Integer math gives one third of the height, for example 1920 × 1 / 3 = 640 pixels.
            layoutParams.height = screenH * 1 / 3;
            window.setAttributes(layoutParams);
            btnSample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cancellationIntent = new Intent(BlueToothActivity.this, BlueToothScanCancellationActivity.class);
                    cancellationIntent.putExtra("key_activity", "value_transfer_order");
                    startActivity(cancellationIntent);
                    dialog.dismiss();
                }
            });
            btnCancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }

    }

    /**
     * Fetches the user's organisation and role, but only when online and user_type is "1". Until
     * the reply arrives, transferMode and activateMode stay 0 and checkActivateEntry does nothing.
     */
    private void loadUserType() {
        if (!isOnline) {
            return;
        }
        // 判断是否有权限
        String userType = SpUtil.getString(context,"user_type","");
        if (!"1".equals(userType)){
            return;
        }
        String baseUrl = ServerUrls.getBaseUrl();
        Retrofit mRetrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
        ApiService apiService = mRetrofit.create(ApiService.class);
        HashMap<String, String> map = new HashMap<>();
        // The request is keyed by the stored user id, falling back to "DEMO_USER" when none is
        // stored.
        map.put("userid", SpUtil.getString(this,"user_id", "DEMO_USER"));

        Call<ResponseBody> call = apiService.queryErpUserInfo(map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    dismissWaitDialog();
                    // Only HTTP 200 with resultCode "0" sets the modes. Names that match no case
                    // leave the earlier values.
                    if (response.code() == 200) {
                        ResponseBody responseBody = response.body();
                        String msgResultString = responseBody.string();
                        UserTypeResponse userTypeResponse = JSON.parseObject(msgResultString, UserTypeResponse.class);

                        if ("0".equals(userTypeResponse.getResultCode())) {
                            UserTypeResponse.DataBean data = userTypeResponse.getData();
                            String orgType = data.getOrgType();
                            String userType = data.getUserType();
                            // Switching on a null string throws NullPointerException, which the
                            // catch below logs, leaving both modes unchanged.
                            switch (orgType) {
                                case "Admin":
                                    transferMode = 1;
                                    break;
                                case "Brand":
                                    transferMode = 2;
                                    break;
                                case "Factory":
                                    transferMode = 3;
                                    break;
                                case "Supplier":
                                    transferMode = 4;
                                    break;
                            }
                            switch (userType){
                                case "HQ_INSPECTOR":
                                    activateMode = 1;
                                    break;
                                case "HQ_CODEMAPMANAGER":
                                    activateMode = 2;
                                    break;
                                case "HQ_TRANSFER":
                                    activateMode = 3;
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
