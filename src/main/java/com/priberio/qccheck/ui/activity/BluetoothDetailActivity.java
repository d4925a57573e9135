/*
 * Shows one connected Bluetooth LE device and lets the user rename it, set a four-character
 * password or disconnect. onCreate binds BluetoothLeService and registers a receiver for GATT
 * broadcasts. Incoming data frames are split into a key and a value and routed by key, either to
 * update the voltage or to answer a pending rename or password request. Each request writes a
 * brace-wrapped key:value frame through the service, shows a wait dialog and posts a three-second
 * timeout on the handler. A successful rename reply or any password reply cancels that timeout;
 * otherwise the timeout reports failure. The isRenaming and isPasswordChanging flags tie replies
 * to the request in flight, and isDisconnected, set from broadcasts, gates both editing actions.
 */
package com.priberio.qccheck.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.bluetooth.BluetoothLeService;
import com.priberio.qccheck.modules.pojo.InputDialogClass;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.ui.dialog.InputDialogListener;
import com.priberio.qccheck.util.BluetoothUtil;
import com.priberio.qccheck.util.MyToastUtil;
import com.priberio.qccheck.util.ViewUtils;
import com.priberio.qccheck.util.log.Mylog;

import java.util.ArrayList;

public class BluetoothDetailActivity extends TitleBarActivity implements View.OnClickListener {

    private final String tag = BluetoothDetailActivity.class.getSimpleName();
    private TextView pointText, nameText, pwdText, powerText;
    private RelativeLayout nameLayout, pwdLayout, powerLayout;
    private Button disconnectButton;
    /**
     * Filled from the launching intent's extras in initData; getStringExtra yields null for an
     * absent extra, which replaces these empty defaults.
     */
    private String deviceName = "", deviceAddress = "", deviceVoltage = "";
    private BluetoothDevice device;

    private PopupWindow nameInputPopup;
    private InputDialogClass nameDialogData;
    private String newName;

    private PopupWindow passwordPopup;
    private InputDialogClass passwordDialogData;
    private String newPassword;

    private InputDialogClass messageDialogData;
    private PopupWindow messagePopup;

    /**
     * Null until onServiceConnected runs, and null again after an unexpected service disconnect or
     * after onDestroy closes it.
     */
    private BluetoothLeService bluetoothService;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Local-binder pattern: the binder hands back the service instance itself, so later
            // calls on bluetoothService are plain in-process method calls.
            bluetoothService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            if (!bluetoothService.initialize()) {
                Mylog.e(tag, "Unable to initialize Bluetooth");
            }
            Mylog.e(tag, "mBluetoothLeService is okay");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Android calls this only when the connection is lost unexpectedly, not as a result of
            // unbindService in onDestroy.
            bluetoothService = null;
        }
    };

    private BaseTitleActivityConfig titleConfig;

    /**
     * Registered with no handler, so onReceive runs on the main thread and handleBroadcast may
     * touch views directly.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(context, intent);
        }
    };
    private StringBuffer receiveBuffer = new StringBuffer();
    private final int bufferLimit = 20;
    private ArrayList<Integer> integerList = new ArrayList<Integer>();

    /**
     * Starts false. A GATT-disconnected broadcast sets it true and any data broadcast sets it back
     * to false, so arriving data counts as a live link.
     */
    private Boolean isDisconnected = false;

    /**
     * Holds the last voltage text parsed from a "voltage" reply; the same text is shown in
     * powerText.
     */
    private String voltage = "";
    /**
     * Each flag is set once its request has been written and is cleared by the matching reply or
     * by the timeout, whichever comes first, so a reply arriving after the timeout is ignored.
     */
    private Boolean isRenaming = false;
    private Boolean isPasswordChanging = false;
    /**
     * Compared with the value the device echoes in a "password" reply; every outcome dialog resets
     * it to empty.
     */
    private String pendingPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window rather than resizing it when the soft keyboard opens for the input
        // popups.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initReceiverAndAnimations();
        addContentView(R.layout.activity_bluetooth_datail);
        applyConfig();
        // initData must follow applyConfig because it writes to the TextViews and layouts that
        // applyConfig looks up, and it also starts the binding and receiver registration.
        initData();
        addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Mylog.e(tag, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The service is closed only when the user confirmed a disconnect; leaving without
        // confirming keeps the device link open for other screens.
        if (isDisconnectRequested && bluetoothService != null) {
            bluetoothService.close();
            bluetoothService = null;
        }
        // Undoes the binding and registration made in setupConnection, which initData always
        // performs during onCreate.
        unregisterReceiver(gattReceiver);
        unbindService(serviceConnection);
        dismissPopupWindow();
        dismissWaitDialog();
        // Drops any pending rename or password timeout so that no failure dialog is posted to a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        Mylog.e(tag, "onDestroy()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly, and no key event is passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            initViews();
            return false;
        }
        return false;
    }

    private void initViews() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Rename and password are only offered while connected; when disconnected they show a
        // toast instead.
        switch (v.getId()) {
            case R.id.rl_bluetooth_name:
                if (!isDisconnected) {
                    showRenameDialog();
                } else {
                    MyToastUtil.getInstance().showFalseCustomToastOnCenter(getString(R.string.string_service_is_disconnect));
                }
                break;
            case R.id.rl_bluetooth_pwd:
                if (!isDisconnected) {
                    showPasswordDialog();
                } else {
                    MyToastUtil.getInstance().showFalseCustomToastOnCenter(getString(R.string.string_service_is_disconnect));
                }
                break;
            // While connected, disconnecting asks for confirmation first; once already
            // disconnected, the button exits immediately.
            case R.id.btn_disconnect_device:
                if (!isDisconnected) {
                    onDisconnectClick();
                } else {
                    disconnectAndExit();
                }
                break;
            case R.id.left_btn:
                initViews();
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the title bar with only the left return button shown; taps on it reach onClick as
     * R.id.left_btn.
     */
    private void initReceiverAndAnimations() {
        titleConfig = new BaseTitleActivityConfig();
        titleConfig.setTitleLable(getString(R.string.string_connected_bluetooth_service));
        titleConfig.setLeftButtonBackground(R.drawable.btn_return);
        titleConfig.setLeftButtonIsShow(true);
        titleConfig.setRightButtonIsShow(false);
        titleConfig.setTitleBarIsShow(true);
        setConfig(titleConfig);
    }

    private void applyConfig() {
        pointText = (TextView) findViewById(R.id.tv_bluetooth_point);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_bluetooth_name);
        pwdLayout = (RelativeLayout) findViewById(R.id.rl_bluetooth_pwd);
        powerLayout = (RelativeLayout) findViewById(R.id.rl_bluetooth_power);
        nameText = (TextView) findViewById(R.id.tv_bluetooth_name);
        pwdText = (TextView) findViewById(R.id.tv_bluetooth_pwd);
        powerText = (TextView) findViewById(R.id.tv_bluetooth_power);
        disconnectButton = (Button) findViewById(R.id.btn_disconnect_device);

        // powerLayout gets no listener, so the voltage row is display-only.
        disconnectButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("bluetooth_device_name");
        deviceAddress = intent.getStringExtra("bluetooth_device_address");
        deviceVoltage = intent.getStringExtra("bluetooth_device_voltage");
        device = (BluetoothDevice) intent.getParcelableExtra("bluetooth_device_object");
        isDisconnected = false;
        // isDisconnected is false here, so the point text starts hidden and appears only after a
        // disconnect broadcast.
        setPointVisible(isDisconnected);

        nameText.setText(deviceName);
        // pwdText displays the device address passed in the intent, not a password.
        pwdText.setText(deviceAddress);
        powerText.setText(deviceVoltage);

        setupConnection();

    }

    /**
     * Point text is visible only when the argument is true; every caller passes isDisconnected.
     */
    private void setPointVisible(Boolean isVisable) {
        if (isVisable) {
            pointText.setVisibility(View.VISIBLE);
        } else {
            pointText.setVisibility(View.GONE);
        }
    }

    private void setupConnection() {
        // The rename row is shown only when AppGlobals.ENABLE_LOG_UPLOAD is set, which means
        // renaming is unreachable otherwise.
        if (AppGlobals.ENABLE_LOG_UPLOAD) {
            nameLayout.setVisibility(View.VISIBLE);
        } else {
            nameLayout.setVisibility(View.GONE);
        }

        bindLeService();
        registerReceiver(gattReceiver, buildGattIntentFilter());
    }

    private void bindLeService() {
        Intent intent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running; the boolean result is
        // only logged.
        Boolean is = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Mylog.e(tag, "Try to bindService = " + is);
    }

    /**
     * The four custom actions match the strings that handleBroadcast compares against; ACTION_UUID
     * has no branch there and is only logged.
     */
    private static IntentFilter buildGattIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);

        return intentFilter;
    }

    private void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        Mylog.e(tag, "overrideOnReceive action = " + action);

        // A bare GATT connection changes nothing here; the screen treats only arriving data as
        // proof that the link is live.
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            Mylog.e(tag, "Only gatt, just wait");
        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            invalidateOptionsMenu();
            isDisconnected = true;
            setPointVisible(isDisconnected);
        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            Mylog.e(tag, "In what we need");
            invalidateOptionsMenu();
        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            // Any data broadcast clears the disconnected state and hides the point, even when the
            // frame cannot be parsed.
            isDisconnected = false;
            setPointVisible(isDisconnected);
            Mylog.e(tag, "RECV DATA");
            byte[] beginArrays = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
            if (beginArrays != null) {
                // Decodes with the platform default charset.
                String beginString = new String(beginArrays);
                Mylog.e(tag, "收到的 beginArrays = " + beginString);
                beginString = BluetoothUtil.removeEnterChar(beginString);
                Mylog.e(tag, "beginArrays去掉“/r/n”后 = " + beginString);
                beginString = BluetoothUtil.dealBluetoothString(beginString);
                Mylog.e(tag, "beginArrays去掉“{”和“}”后 = " + beginString);
                // Only the first two parts are used. For example, "voltage:3.7}" splits into
                // "voltage" and "3.7}", and "a:b:c" yields key "a" and value "b".
                String[] returnString = beginString.split(":");
                if (returnString.length >= 2) {
                    // Cuts the value at the first stray brace, so "3.7}" becomes "3.7" and "1{x"
                    // becomes "1".
                    if (returnString[1].contains("}")) {
                        returnString[1] = returnString[1].split("\\}")[0];
                    } else if (returnString[1].contains("{")) {
                        returnString[1] = returnString[1].split("\\{")[0];
                    }
                    Mylog.e(tag, "returnString[0] = " + returnString[0] + "  returnString[1] = " + returnString[1]);

                    handleResponse(returnString, intent);
                } else {
                    Mylog.e(tag, "beginArrays 没有“：”");
                }
            } else {
                Mylog.e(tag, "beginArrays == null");
            }
        }
    }

    private void handleResponse(final String[] returnString, Intent intent) {
        // Keys not listed here, and "decoderesult", are ignored.
        switch (returnString[0]) {
            case "voltage":
                voltage = BluetoothUtil.getDeviceVoltage(returnString[1]);
                powerText.setText(voltage);
                break;

            case "result":
                // A "result" reply counts only while a rename is pending. Any value other than "1"
                // closes the name dialog but leaves the timeout pending, so the failure dialog
                // appears when it fires.
                if (isRenaming) {
                    isRenaming = false;
                    dismissRenameDialog();
                    if (returnString[1].equals("1")) {
                        onRenameSuccess();
                    }
                }
                break;
            case "password":
                isTopActivity(this);
                if (isPasswordChanging) {
                    isPasswordChanging = false;
                    // The device is expected to echo the new password. For example, with
                    // pendingPassword "1234", the reply "password:1234" succeeds and
                    // "password:0000" fails.
                    if (returnString[1].equals(pendingPassword)) {
                        onPasswordChangeSuccess();
                    } else {
                        onPasswordChangeFail();
                    }
                }
                break;
            case "decoderesult":
                break;
        }
    }

    /**
     * Delay in milliseconds before a request with no answer is reported as failed.
     */
    private final int timeoutMillis = 3000;
    private final int MSG_RENAME_TIMEOUT = 111;
    private final int MSG_PASSWORD_TIMEOUT = 112;

    /**
     * An empty name shows an error and leaves isRenaming unset, so no later "result" reply is
     * treated as a rename answer.
     */
    private void renameDevice(String name) {
        if (name != null && name.length() > 0) {
            showWaitDialog(getString(R.string.string_loading));
            // The timeout is posted before the write, so a failure is still reported even if no
            // reply ever arrives.
            handler.sendEmptyMessageDelayed(MSG_RENAME_TIMEOUT, timeoutMillis);
            writeKeyValue("namechange", name);
            isRenaming = true;
        } else {
            showMessageDialog(getString(R.string.string_bluetooth_rename_nut_null));
        }
    }

    /**
     * Reached only from a "result" reply with value "1"; removing the timeout prevents a second,
     * contradictory dialog.
     */
    private void onRenameSuccess() {
        dismissWaitDialog();
        handler.removeMessages(MSG_RENAME_TIMEOUT);
        showMessageDialog(getString(R.string.string_bluetooth_rename_success));
    }

    /**
     * Only called from handleTimeout, which has already cleared isRenaming.
     */
    private void onRenameFail() {
        dismissWaitDialog();
        showMessageDialog(getString(R.string.string_bluetooth_rename_fail));
    }

    /**
     * No validation happens here; passwordDialogCallback only calls this with a non-empty value
     * that passed its checks. For example, "1234" is written as
     * "{passwordchange:1234}{passwordchange:1234}".
     */
    private void changePassword(String newPassword) {
        showWaitDialog(getString(R.string.string_loading));
        handler.sendEmptyMessageDelayed(MSG_PASSWORD_TIMEOUT, timeoutMillis);
        String key1 = "{passwordchange:" + newPassword + "}";
        String key2 = "{passwordchange:" + newPassword + "}";
        String data = key1 + key2;
        bluetoothService.WriteValue(data);

        // Recorded so that the value echoed in the later "password" reply can be compared.
        pendingPassword = newPassword;
        isPasswordChanging = true;
    }

    private void onPasswordChangeSuccess() {
        handler.removeMessages(MSG_PASSWORD_TIMEOUT);
        String message1 = getString(R.string.string_reset_password);
        String message2 = getString(R.string.string_success);
        showMessageDialog(message1 + message2);
        pendingPassword = "";
    }

    /**
     * This is reached both from a mismatched reply and from the timeout. Any pending timeout
     * message is removed, so only one failure dialog is shown.
     */
    private void onPasswordChangeFail() {
        handler.removeMessages(MSG_PASSWORD_TIMEOUT);
        String message0 = getString(R.string.string_reset_password);
        String message1 = getString(R.string.string_fail);
        showMessageDialog(message0 + message1);
        pendingPassword = "";
    }

    /**
     * Called from the dialog callback when the two entries are empty or differ; no request is
     * sent, so there is no timeout to cancel.
     */
    private void onPasswordMismatch() {
        String message = getString(R.string.string_bluetooth_pwd_wrong);
        showMessageDialog(message);
        pendingPassword = "";
    }

    /**
     * Called when both entries match but are not exactly four characters long; no request is sent.
     */
    private void onPasswordLengthWrong() {
        String message = getString(R.string.string_password_word_length_wrong);
        String hint = getString(R.string.string_four_char);
        showMessageDialog(message + hint);
        pendingPassword = "";
    }

    /**
     * Wraps one pair into a single frame, for example key "namechange" and value "abc" become
     * "{namechange:abc}".
     */
    private void writeKeyValue(String key, String value) {
        String data = "{" + key + ":" + value + "}";
        bluetoothService.WriteValue(data);
    }

    private void disconnectAndExit() {
        Intent intent = new Intent();
        intent.putExtra("disconnect", true);
        // Result code 200 with extra "disconnect" = true tells the caller that the user left by
        // disconnecting.
        setResult(200, intent);

        if (bluetoothService != null) {
            // Only disconnects the link here; the service itself is closed in onDestroy once
            // isDisconnectRequested is set.
            bluetoothService.disconnect();
        }

        finish();
    }

    private void onDisconnectClick() {
        showDisconnectConfirm();
    }

    /**
     * Dismisses the wait dialog first, so every outcome message replaces the loading spinner.
     */
    private void showMessageDialog(String message) {
        dismissWaitDialog();
        messageDialogData = new InputDialogClass();
        messageDialogData.title = message;
        messageDialogData.leftButtonText = getString(R.string.cancel);
        messageDialogData.rightButtonText = getString(R.string.dialog_accp);
        messageDialogData.isInput1Gone = true;
        messageDialogData.isInput2Gone = true;
        messageDialogData.isDeviceNameGone = true;
        messageDialogData.isTextViewGone = true;

        // A new popup is built on every call and replaces the previous reference in messagePopup.
        messagePopup = ViewUtils.showOneInputDialog(this, messageDialogData, messageCallback);
        // The listener calls dismiss again, which PopupWindow ignores when the window is no longer
        // showing.
        messagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissMessageDialog();
            }
        });

        messagePopup.showAtLocation(getLayoutInflater().inflate(R.layout.activity_bluetooth_datail, null), Gravity.CENTER, 0, 0);
    }

    private void dismissMessageDialog() {
        messagePopup.dismiss();
    }

    /**
     * Either button simply closes the message popup; the message dialog has no input to read.
     */
    private InputDialogListener messageCallback = new InputDialogListener() {
        @Override
        public void select(int arg0) {
            dismissMessageDialog();
        }

        @Override
        public void getInputDialogClass(InputDialogClass ic) {

        }
    };

    /**
     * Rebuilt on every showDisconnectConfirm call; the button listeners refer to this field, so
     * they always close the dialog that is currently shown.
     */
    private AlertDialog disconnectDialog = null;
    private Boolean isDisconnectRequested = false;

    private void showDisconnectConfirm() {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_two_button, null);
        TextView textView = (TextView) view.findViewById(R.id.textView2);
        Button button1 = (Button) view.findViewById(R.id.btn_update_later);
        Button button2 = (Button) view.findViewById(R.id.btn_update_now);
        textView.setText(getString(R.string.error_disconnect_device));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectDialog.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectDialog.dismiss();
                disconnectAndExit();
                // The flag is already set when onDestroy checks it, because finish() only
                // schedules destruction for later.
                isDisconnectRequested = true;
            }
        });

        disconnectDialog = new AlertDialog.Builder(this).create();
        disconnectDialog.setView(view, 0, 0, 0, 0);
        disconnectDialog.setCanceledOnTouchOutside(true);
        disconnectDialog.show();
    }

    /**
     * The dialog data is built once and reused; the popup is rebuilt after each dismiss, because
     * dismissRenameDialog nulls it.
     */
    private void showRenameDialog() {
        if (nameDialogData == null) {
            nameDialogData = new InputDialogClass();
            nameDialogData.title = getString(R.string.string_reset_name);
            nameDialogData.leftButtonText = getString(R.string.cancel);
            nameDialogData.rightButtonText = getString(R.string.dialog_accp);
            nameDialogData.isInput1Gone = false;
            nameDialogData.input1Hint = getString(R.string.string_please_input_device_name);
            nameDialogData.isInput2Gone = true;
            nameDialogData.isDeviceNameGone = true;
            nameDialogData.isTextViewGone = true;
        }

        if (nameInputPopup == null) {
            nameInputPopup = ViewUtils.showOneInputDialog(this, nameDialogData, renameCallback);
            nameInputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }

        nameInputPopup.showAtLocation(getLayoutInflater().inflate(R.layout.activity_bluetooth_datail, null), Gravity.CENTER, 0, 0);
    }

    private void dismissRenameDialog() {
        if (nameInputPopup != null) {
            nameInputPopup.dismiss();
            nameInputPopup = null;
        }
    }

    private InputDialogListener renameCallback = new InputDialogListener() {
        @Override
        public void select(int arg0) {
            // The dialog closes before the branch runs, so the second dismiss in the cancel branch
            // does nothing.
            dismissRenameDialog();
            switch (arg0) {
                case R.id.btn_left_one_editview:
                    dismissRenameDialog();
                    break;
                case R.id.btn_right_one_editview:
                    // Uses whatever getInputDialogClass last stored; if nothing was stored,
                    // newName is null and renameDevice shows its empty-name error.
                    renameDevice(newName);
                    break;
            }
        }

        @Override
        public void getInputDialogClass(InputDialogClass ic) {
            newName = ic.input1;
        }
    };

    /**
     * The title joins the reset-password text with the four-character hint, matching the length
     * check in getInputDialogClass.
     */
    private void showPasswordDialog() {
        if (passwordDialogData == null) {
            passwordDialogData = new InputDialogClass();
            passwordDialogData.title = getString(R.string.string_reset_password) + getString(R.string.string_four_char);
            passwordDialogData.leftButtonText = getString(R.string.cancel);
            passwordDialogData.rightButtonText = getString(R.string.dialog_accp);
            passwordDialogData.isDeviceNameGone = true;
            passwordDialogData.isInput1Gone = false;
            passwordDialogData.input1Hint = getString(R.string.login_password_hit);
            passwordDialogData.isInput2Gone = false;
            passwordDialogData.input2Hint = getString(R.string.string_re_enter_password_hit);
            passwordDialogData.isTextViewGone = true;
        }

        if (passwordPopup == null) {
            passwordPopup = ViewUtils.showOneInputDialog(this, passwordDialogData, passwordDialogCallback);
            passwordPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }

        passwordPopup.showAtLocation(getLayoutInflater().inflate(R.layout.activity_bluetooth_datail, null), Gravity.CENTER, 0, 0);
    }

    private void dismissPasswordDialog() {
        if (passwordPopup != null) {
            passwordPopup.dismiss();
            passwordPopup = null;
        }
    }

    private InputDialogListener passwordDialogCallback = new InputDialogListener() {
        @Override
        public void select(int arg0) {
            dismissPasswordDialog();
            switch (arg0) {
                case R.id.btn_left_one_editview:
                    dismissPasswordDialog();
                    break;
                case R.id.btn_right_one_editview:
                    // The validation below empties newPassword on any failure, so this guard skips
                    // the request after a mismatch or a wrong length.
                    if (newPassword != null && newPassword.length() > 0) {
                        changePassword(newPassword);
                    }
                    break;
            }
        }

        @Override
        public void getInputDialogClass(InputDialogClass ic) {
            // For example, "1234"/"1234" is accepted; "123"/"123" shows the length error;
            // "1234"/"1243" or an empty first entry shows the mismatch error.
            if (ic.input1 != null && ic.input1.length() > 0
                    && ic.input1.equals(ic.input2)) {
                if (ic.input1.length() == 4) {
                    newPassword = ic.input1;
                } else {
                    newPassword = "";
                    onPasswordLengthWrong();
                }
            } else {
                newPassword = "";
                onPasswordMismatch();
            }
        }
    };

    /**
     * The handler is tied to the main looper of the thread creating the activity. Timeout messages
     * that are still pending are removed in onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleTimeout(msg);
        }
    };

    /**
     * Clears the pending flag before reporting failure, so a reply arriving after three seconds is
     * ignored by handleResponse.
     */
    private void handleTimeout(Message msg) {
        switch (msg.what) {
            case MSG_RENAME_TIMEOUT:
                isRenaming = false;
                onRenameFail();
                break;
            case MSG_PASSWORD_TIMEOUT:
                isPasswordChanging = false;
                onPasswordChangeFail();
                break;
            default:
                break;
        }
    }
}
