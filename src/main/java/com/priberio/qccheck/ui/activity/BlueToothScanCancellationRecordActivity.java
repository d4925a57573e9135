/*
 * An Android screen that collects product codes read by a Bluetooth LE scanner, lists them, and
 * either saves them locally or submits them to a server. It binds to BluetoothLeService and
 * listens for its broadcasts; onBluetoothReceive joins the data chunks into one code and passes it
 * to handleScanCode and then addCode, which fills the shared codes list behind the adapter. The
 * "key_activity" extra picks one of three modes, which sets opType, the local table names and the
 * title. Submitting first needs a factory code from FactoryCodeActivity, and in mode "3" also an
 * order number. After that, submitToServer sends the list and, on success, saveRecords stores it
 * and clearCodes empties it.
 */
package com.priberio.qccheck.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priberio.net.endpoints.ServerUrls;
import com.priberio.qccheck.R;
import com.priberio.qccheck.bluetooth.BluetoothLeService;
import com.priberio.qccheck.db.AsyncLoader;
import com.priberio.qccheck.db.DatabaseManager;
import com.priberio.qccheck.http.ApiService;
import com.priberio.qccheck.http.pojo.request.TransferOrderBean;
import com.priberio.qccheck.http.pojo.request.TransferOrderPidBean;
import com.priberio.qccheck.http.pojo.request.WaitDateDetailsBean;
import com.priberio.qccheck.modules.pojo.CheckCodeLimiter;
import com.priberio.qccheck.sample.ui.activity.FactoryCodeActivity;
import com.priberio.qccheck.ui.adapter.ScanCodeRecordAdapter;
import com.priberio.qccheck.ui.activity.base.MaterialDesignBaseActivity;
import com.priberio.qccheck.util.BluetoothUtil;
import com.priberio.qccheck.util.SpUtil;
import com.priberio.qccheck.util.code.CodeValueDisposeUtils;
import com.priberio.qccheck.util.log.Mylog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BlueToothScanCancellationRecordActivity extends MaterialDesignBaseActivity implements View.OnClickListener {

    private String logTag = BlueToothScanCancellationRecordActivity.class.getSimpleName();

    /**
     * 解码状态，默认false
     */
    private Boolean decoding = false;
    //存储扫码数据的buffer
    private StringBuffer codeBuffer = new StringBuffer();
    //蓝牙分包长度，收到的数据小于该长度说明是最后一段
    private final int chunkLength = 20;

    private Context context;
    private TextView titleText;
    private Button cancelButton;
    private Button submitButton;
    private TextView tipText;
    private ListView listView;
    /**
     * Scanned codes shown in the list, newest at index 0. The adapter wraps this same list, so
     * every change to it must be followed by notifyDataSetChanged and usually refreshButtons.
     */
    private ArrayList<String> codes;
    private ScanCodeRecordAdapter adapter;

    private TextView resultText;
    private RelativeLayout flagLayout;

    private boolean ready = true;
    /**
     * Set in initData from the launch extra: "2" for the activate tables, "1" for the cancellation
     * tables, "3" for the transfer_order tables. If the extra matches none of these, it and the
     * table names stay empty.
     */
    private String opType = "";
    /**
     * recordTable and detailsTable receive rows from saveRecords after a successful submit.
     * submitTable and detailsTable receive rows from saveSubmittedCodes.
     */
    private String recordTable = "";
    private String detailsTable = "";
    private String submitTable = "";

    /**
     * Order number typed into the transfer dialog. It is read by submitToServer only in mode "3"
     * and cleared after a success, a rejection or a failure.
     */
    private EditText orderEditText;
    private String userId = "";
    private Button dialogSubmitButton;
    /**
     * Transfer-order dialog, built once in initViews and shown again for each mode "3" submission.
     * addCode declares its own local dialog, which hides this field there.
     */
    private AlertDialog dialog;
    private View dialogView;

    private BluetoothLeService bluetoothService;
    private IntentFilter intentFilter;
    private String lastScanCode = "";
    private String activityKey;

    /**
     * Filled from the FactoryCodeActivity result in onActivityResult and sent with every
     * submission of either kind.
     */
    private String factoryCode;
    /**
     * Set while the list-full dialog is open, so further scans past the limit do not open a second
     * copy.
     */
    private boolean failDialogShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_activate_record);
        context = this;
        // initViews must run before initData, because initData uses listView, titleText and the
        // buttons that initViews looks up.
        initViews();
        initData();
        initBluetooth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter is built in initBluetooth during onCreate, so it is normally ready by the
        // first onResume.
        if (intentFilter != null) {
            registerReceiver(gattReceiver, intentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so scanner broadcasts are handled only while
        // this screen is in front.
        unregisterReceiver(gattReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            // Already unbound in onServiceDisconnected
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_tv);
        ((Button) findViewById(R.id.left_btn)).setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancal);
        cancelButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        tipText = (TextView) findViewById(R.id.tv_ren_zheng_ma_zai_qing_dan);
        listView = (ListView) findViewById(R.id.lv_code_list);
        resultText = (TextView) findViewById(R.id.tv_result);
        flagLayout = (RelativeLayout) findViewById(R.id.rl_flag_xuhao);

        // The dialog layout is inflated once, and its views are reused each time the order dialog
        // is shown. Text typed there therefore stays until clearCodes or a failed submission
        // clears it.
        dialogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_transfer_submint, null);
        orderEditText = (EditText) dialogView.findViewById(R.id.et_order);
        dialogSubmitButton = (Button) dialogView.findViewById(R.id.btn_submin);

        ImageView imageButton = (ImageView) dialogView.findViewById(R.id.ib_cancal);
        // The close icon only dismisses the dialog; nothing is submitted and the list stays
        // unchanged.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = createDialog(dialogView);
    }

    private void initData() {
        Intent intent = getIntent();
        activityKey = intent.getStringExtra("key_activity");
        // Falls back to "QCUSER" when no user id is stored. The value is sent as the operator or
        // userid and written into saved rows.
        userId = SpUtil.getString(this, "user_id", "QCUSER");
        codes = new ArrayList<>();
        adapter = new ScanCodeRecordAdapter(context, codes);
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The code text is captured rather than the position, and remove(Object) deletes
                // the first equal entry. addCode never stores duplicates, so this is the
                // long-pressed row.
                final String longPressedCode = codes.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.are_you_sure_to_delete_the_record);
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getString(R.string.dialog_accp), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code captured at long-press is removed. The adapter and the
                        // button states are then refreshed so that an emptied list disables them.
                        codes.remove(longPressedCode);
                        adapter.notifyDataSetChanged();
                        refreshButtons();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });

        // Each mode fixes opType and three table names together. A later submit or save uses
        // whichever set was chosen here.
        if ("value_activate".equals(activityKey)) {
            opType = "2";
            recordTable = "activate";
            detailsTable = "activate_details";
            submitTable = "activate_wait_submit";
            titleText.setText(getString(R.string.tv_sao_ji_huo));
        } else if ("value_scancancellation".equals(activityKey)) {
            opType = "1";
            recordTable = "cancellation";
            detailsTable = "cancellation_details";
            submitTable = "cancellation_wait_submit";
            titleText.setText(R.string.sao_miao_zuo_fei);
        } else if ("value_transfer_order".equals(activityKey)) {
            opType = "3";
            recordTable = "transfer_order";
            detailsTable = "transfer_order_details";
            submitTable = "transfer_order_submit";
            titleText.setText(R.string.sao_miao_zhuan_dan);
        }
        // With the list still empty, this gives the buttons their disabled look from the start.
        refreshButtons();
    }

    private void initBluetooth() {
        // Bind service
        Intent bindIntent = new Intent(this, BluetoothLeService.class);
        // Binding is asynchronous; bluetoothService is set only once onServiceConnected runs.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Build the filter for the receiver registered in onResume
        intentFilter = new IntentFilter();
        // These action strings are compared again in onBluetoothReceive, so the two places must
        // change together.
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("android.bluetooth.device.action.UUID");
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            // The cast holds only when the bound service returns a BluetoothLeService.LocalBinder,
            // as an in-process service does.
            bluetoothService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            bluetoothService.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Unbinding here means the later unbind in onDestroy can throw, which is why that call
            // is wrapped.
            unbindService(serviceConnection);
        }
    };

    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBluetoothReceive(context, intent);
            // When the broadcast was sent as an ordered broadcast, this stops lower-priority
            // receivers from getting it.
            this.abortBroadcast();
        }
    };

    /**
     * Rebuilds one scan from chunked notifications. A chunk that splits on ":" into two or more
     * parts is a header; if its first part is "decoderesult", the buffer restarts with the second
     * part. Later chunks are appended while decoding is set, and a chunk shorter than chunkLength
     * ends the code. For example, a header "decoderesult:AB", then 20-character chunks, then a
     * 7-character chunk gives one code. A final chunk of exactly 20 characters completes nothing
     * until a shorter chunk arrives.
     */
    private void onBluetoothReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Mylog.e(logTag, "overrideOnReceive action = " + action);

        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            Log.e(logTag, "Only gatt, just wait");

        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            Log.e(logTag, "蓝牙断开了耶！");
            // A disconnect opens BlueToothUnusalActivity and rebuilds the options menu; the
            // scanned list is kept.
            startUnusualActivity();
            invalidateOptionsMenu();

        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            // 发现服务时不做处理

        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            Log.e(logTag, "RECV DATA");
            byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
            if (data != null) {
                //截取的字符串
                String beginArrays = new String(data);
                Log.e(logTag, "收到的 beginArrays = " + beginArrays);
                //去掉数据结尾的“/r/n”
                beginArrays = BluetoothUtil.removeEnterChar(beginArrays);
                Mylog.e(logTag, "beginArrays去掉“/r/n”后 = " + beginArrays);
                //用于判断arrays是"decoderesult,{" 还是商品系列号 或者 "}"
                String returnString = BluetoothUtil.dealBluetoothString(beginArrays);
                Mylog.e(logTag, "beginArrays去掉“{”和“}”后 = " + returnString);
                //按“:”拆分，判断是否为解码结果的开头
                String[] array_ = returnString.split(":");

                // Only the text between the first and second colon is kept. Any header-shaped
                // chunk, even one not starting with "decoderesult", resets decoding.
                if (array_.length >= 2) {
                    // If a brace survived the earlier step, the text from it onward is dropped;
                    // for example "ABC}" becomes "ABC".
                    if (array_[1].contains("}")) {
                        String[] len = array_[1].split("\\}");
                        array_[1] = len[0];
                    } else if (array_[1].contains("{")) {
                        String[] len = array_[1].split("\\{");
                        array_[1] = len[0];
                    }
                    Log.e(logTag, "returnString[0] = " + array_[0] + "  " + "returnString[1] = " + array_[1]);
                    //解码状态恢复
                    decoding = false;
                    if (array_[0].equals("decoderesult")) {
                        decoding = true;
                        //清空StringBuffer，存储条码信息
                        codeBuffer.setLength(0);
                        //第一次存储从“，{”后
                        codeBuffer.append(array_[1]);
                    }
                } else if (decoding) {
                    codeBuffer.append(returnString);
                    // 如果是<20，说明已经是最后一段，我们就将他放到codesbuffer 后面上
                    if (returnString.length() < chunkLength) {
                        final String code = codeBuffer.toString();
                        // Codes shorter than 163 characters are only logged. decoding stays set,
                        // so following chunks still append to the same buffer until a new header
                        // arrives.
                        if (code.length() >= 163) {
                            // Cleared before handling, so chunks without a header that arrive
                            // after a finished code are ignored.
                            decoding = false;
                            handleScanCode(code);

                        } else {
                            Log.e(logTag, "codeStringBuffer.length()小于105 商品系列号解码出错");
                        }
                    }
                }
            }
        }
    };

    /**
     * 蓝牙断开就去异常页面！！！！
     */
    private void startUnusualActivity() {
        Intent intent = new Intent(this, BlueToothUnusalActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The cancel button does not discard anything: saveSubmittedCodes stores the list locally
        // and then removes the stored codes from the screen. The submit button starts the
        // factory-code step that leads to an upload.
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_cancal:
                saveSubmittedCodes(codes);
                showToast(getString(R.string.yi_bao_cun));
                break;
            case R.id.btn_submit:
                startFactoryCodeInput();
                break;
            default:
                break;
        }
    }

    /**
     * Handles one full code. CheckCodeLimiter.checkCode can drop it using the current time and
     * 2000; otherwise the display text is built and shown, the code goes to addCode, and the
     * buttons are refreshed.
     */
    private void handleScanCode(String code) {
        this.lastScanCode = code;

        long curCodeMs = System.currentTimeMillis();
        //对结果进行初步处理
        String result[] = BluetoothUtil.getTwoScanResult(code);

        // When checkCode returns false, the scan is dropped before anything on screen changes.
        if (!CheckCodeLimiter.checkCode(result[0], curCodeMs, 2000)) return;
        String finalResult = CodeValueDisposeUtils.getCodeValue(code);
        String tipResult = CodeValueDisposeUtils.getTipPid(finalResult);
        // The tip text is updated even when addCode then finds the code is a duplicate.
        resultText.setText(tipResult);

        addCode(code);

        refreshButtons();
    }

    /**
     * Adds a code that is not already listed, placing it first, up to 300 entries. With 300 codes
     * already listed, a new distinct code opens the list-full dialog and is not added. A duplicate
     * only shows the repeat tip.
     */
    public void addCode(String code) {
        if (!containsCode(codes, code)) {
            setTipVisible(false);
            if (codes.size() >= 300) {
                if (failDialogShowing) return;
                failDialogShowing = true;
                View dialogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_submint_fail, null);
                Button dialogSubmitButton = (Button) dialogView.findViewById(R.id.btn_submin);
                ImageButton imageButton = (ImageButton) dialogView.findViewById(R.id.ib_cancal);

                // The dialog is already showing when it returns, so the listeners below attach to
                // a visible dialog.
                final AlertDialog dialog = showCenteredDialog(dialogView);
                // Also clears the flag when the dialog closes by other means, such as the back key
                // or an outside touch.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        failDialogShowing = false;
                    }
                });

                dialogSubmitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failDialogShowing = false;
                        dialog.dismiss();
                        // The dialog's submit button starts the same factory-code step as the main
                        // submit button.
                        startFactoryCodeInput();
                    }
                });

                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failDialogShowing = false;
                        dialog.dismiss();
                    }
                });
            } else {
                // Inserting at 0 keeps the newest scan at the top, and codes.get(0) in
                // submitToServer reads that newest code.
                codes.add(0, code);
                adapter.notifyDataSetChanged();
            }
        } else {
            setTipVisible(true);
        }
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A linear equals check over at most 300 entries.
     */
    private boolean containsCode(ArrayList<String> codes, String code) {
        for (String string : codes) {
            if (code.equals(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing while the list is empty. Otherwise it opens FactoryCodeActivity with the
     * current title under request code 1000, which onActivityResult matches.
     */
    private void startFactoryCodeInput() {
        if (codes.size() <= 0) return;
        if ("3".equals(opType)) {
            Intent intent = new Intent(context, FactoryCodeActivity.class);
            intent.putExtra("title", titleText.getText().toString());
            startActivityForResult(intent, 1000);
        } else {
            Intent intent = new Intent(context, FactoryCodeActivity.class);
            intent.putExtra("title", titleText.getText().toString());
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flow continues only for request 1000 with result code 200. Any other result leaves
        // the list unchanged and sends nothing.
        if (requestCode == 1000 && resultCode == 200) {
            factoryCode = data.getStringExtra("factory_code");
            if ("3".equals(opType)) {
                // In mode "3", submitting also needs a non-blank order number. A blank one shows a
                // toast and keeps the dialog open.
                dialog.show();
                dialogSubmitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(orderEditText.getText().toString().trim())) {
                            Toast.makeText(context, getString(R.string.qing_shu_ru_ding_dan_hao), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dialog.dismiss();
                        submitCodes();
                    }
                });
            } else {
                submitCodes();
            }
        }
    }

    @NonNull
    private AlertDialog createDialog(View dialogView) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // A touch outside cancels the dialog. The view is attached before the dialog is first
        // shown.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(dialogView);
        return dialog;
    }

    private void submitCodes() {
        // The loading indicator shown here is dismissed by every response and failure callback in
        // submitToServer.
        showLoading(getString(R.string.zheng_zai_ti_jiao));
        String url = ServerUrls.getBaseUrl();
        submitToServer(url);
    }

    private void submitToServer(String baseUrl) {
        // A new Retrofit client is built for each submission, with Gson converting the request
        // bodies.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        ApiService uploadService = retrofit.create(ApiService.class);

        if ("2".equals(opType) || "1".equals(opType)) {

            // vid and cid come only from the newest code and are applied to the whole batch.
            String first = CodeValueDisposeUtils.getCodeValue(codes.get(0));
            String vid = CodeValueDisposeUtils.getVid(first);
            String cid = CodeValueDisposeUtils.getCid(first);
            // This timestamp is both the batchId sent to the server and the date of the rows
            // saveRecords writes, which links the two.
            final long ms = System.currentTimeMillis();
            ArrayList<WaitDateDetailsBean> wdds = new ArrayList<>();
            // A copy of exactly what was sent, so the saved records match the upload even if the
            // list changes before the response.
            final ArrayList<String> waitSubmitCodes = new ArrayList<>();
            for (String string : codes) {
                WaitDateDetailsBean wdd = new WaitDateDetailsBean();
                String wrappedCode = CodeValueDisposeUtils.getCodeValue(string);
                String tid = CodeValueDisposeUtils.getTid(wrappedCode);
                String pid = CodeValueDisposeUtils.getPid(wrappedCode);
                wdd.setTid(tid);
                wdd.setPid(pid);
                wdd.setBatchId(ms + "");
                waitSubmitCodes.add(string);
                wdds.add(wdd);
            }
            // The per-code details travel as one JSON string inside the form map under "codes".
            String ts = new Gson().toJson(wdds);
            HashMap<String, String> maps = new HashMap<>();
            maps.put("userid", userId);
            maps.put("opType", opType);
            maps.put("vid", vid);
            maps.put("cid", cid);
            maps.put("codes", ts);
            maps.put("factoryCode", factoryCode);
            Call<ResponseBody> call = uploadService.queryInvalidCodes(maps);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        dismissLoading();
                        // Success needs HTTP 200 and a "status" of "0". Every other outcome shows
                        // the retry toast and keeps the list, so it can be submitted again.
                        if (response.code() == 200) {
                            // Reading the body can throw IOException, which is caught below. The
                            // loading indicator is already dismissed by then.
                            String ts = response.body().string();
                            try {
                                JSONObject json = new JSONObject(ts);
                                if ("0".equals(json.getString("status"))) {
                                    Toast.makeText(context, R.string.ti_jiao_cheng_gong, Toast.LENGTH_SHORT).show();
                                    saveRecords(waitSubmitCodes, ms);
                                    clearCodes();
                                } else {
                                    showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
                            }
                        } else {
                            showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    dismissLoading();
                    showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
                }
            });
        } else if ("3".equals(opType)) {

            // Transfer mode sends one JSON object: each code becomes a pid range whose minimum and
            // maximum are the same pid, plus the order number, the operator and the factory code.
            final long ms = System.currentTimeMillis();
            String first = CodeValueDisposeUtils.getCodeValue(codes.get(0));
            String vid = CodeValueDisposeUtils.getVid(first);
            String cid = CodeValueDisposeUtils.getCid(first);
            ArrayList<TransferOrderPidBean> pidBeens = new ArrayList<>();
            final ArrayList<String> waitSubmitCodes = new ArrayList<>();
            for (int i = 0; i < codes.size(); i++) {
                TransferOrderPidBean bean = new TransferOrderPidBean();
                String wrappedCode = CodeValueDisposeUtils.getCodeValue(codes.get(i));
                String tid = CodeValueDisposeUtils.getTid(wrappedCode);
                String pidMin = CodeValueDisposeUtils.getPid(wrappedCode);
                bean.setVid(vid);
                bean.setCid(cid);
                bean.setTid(tid);
                bean.setPidMin(pidMin);
                // A single code is sent as a range of one, so pidMax repeats pidMin.
                bean.setPidMax(pidMin);
                pidBeens.add(bean);
                waitSubmitCodes.add(codes.get(i));
            }
            String brandOrderInto = orderEditText.getText().toString().trim();
            TransferOrderBean bean = new TransferOrderBean();
            bean.setBrandOrderInto(brandOrderInto);
            bean.setOperator(userId);
            bean.setTransferType("NORMAL");
            bean.setFactoryCode(factoryCode);
            bean.setPidList(pidBeens);
            String ts = new Gson().toJson(bean);
            Call<ResponseBody> call = uploadService.uploadTransferRecord(ts);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        dismissLoading();
                        if (response.code() == 200) {
                            String json = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // On HTTP 200, a "success" of false means the order was rejected:
                                // the order number is cleared and the not-found toast is shown,
                                // while the list is kept.
                                if (jsonObject.getBoolean("success")) {
                                    Toast.makeText(context, R.string.ti_jiao_cheng_gong, Toast.LENGTH_SHORT).show();
                                    saveRecords(waitSubmitCodes, ms);
                                    clearCodes();
                                } else {
                                    if ("3".equals(opType)) {
                                        orderEditText.setText("");
                                    }
                                    showToast(getString(R.string.str_brand_order_not_found));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if ("3".equals(opType)) {
                                orderEditText.setText("");
                            }
                            showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    dismissLoading();
                    showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
                    if ("3".equals(opType)) {
                        orderEditText.setText("");
                    }
                }
            });
        }
    }

    /**
     * 设置提示(扫码相同提醒)
     */
    private void setTipVisible(boolean bln) {
        // INVISIBLE rather than GONE keeps the tip's space in the layout while it is hidden.
        if (!bln) {
            tipText.setVisibility(View.INVISIBLE);
        } else {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(R.string.toast_cong_fu_sao_miao);
        }
    }

    /**
     * 清空扫码数据
     */
    private void clearCodes() {
        // Runs after a successful submit or once every saved code has left the list. It also
        // clears the order field and hides the repeat tip.
        codes.clear();
        adapter.notifyDataSetChanged();
        if ("3".equals(opType)) {
            orderEditText.setText("");
        }
        refreshButtons();
        setTipVisible(false);
    }

    /**
     * An empty list greys both buttons and makes cancel unclickable. Submit keeps its clickable
     * state, but startFactoryCodeInput ignores it while the list is empty.
     */
    private void refreshButtons() {
        if (codes.size() <= 0) {
            cancelButton.setBackground(getResources().getDrawable(R.color.corey_gray_text));
            submitButton.setBackground(getResources().getDrawable(R.color.corey_gray_text));
            cancelButton.setClickable(false);
            resultText.setText("");
            flagLayout.setBackground(getResources().getDrawable(R.color.chat_bg_color));
            listView.setBackground(getResources().getDrawable(R.color.chat_bg_color));
        } else {
            cancelButton.setBackground(getResources().getDrawable(R.drawable.btn_background_red_blue3));
            submitButton.setBackground(getResources().getDrawable(R.drawable.btn_background_red_blue3));
            cancelButton.setClickable(true);
            submitButton.setClickable(true);
            flagLayout.setBackground(getResources().getDrawable(R.color.white));
            listView.setBackground(getResources().getDrawable(R.color.white));
        }
    }

    /**
     * save records to local db
     *
     * @param codes codes in waiting upload list
     * @param ms    timestamp in ms
     */
    private void saveRecords(final List<String> codes, final Long ms) {
        // Writes one header row to recordTable and one row per code to detailsTable, all with the
        // same date string. For example, ms 1000 and three codes give one header and three detail
        // rows, each with date "1000".
        if (codes == null || codes.size() < 1) return;
        new AsyncLoader() {

            @Override
            protected Object doInBackground() {
                // The rows are built and inserted inside doInBackground of this AsyncLoader.
                return saveInBackground();
            }

            protected Boolean saveInBackground() {
                DatabaseManager DatabaseManager = new DatabaseManager();
                String date = "" + String.valueOf(ms);
                ContentValues values = new ContentValues();
                values.put("date", date);
                values.put("user_id", userId);
                DatabaseManager.insert(recordTable, values);

                for (String code : codes) {
                    ContentValues valuesDetails = new ContentValues();
                    valuesDetails.put("date", date);
                    valuesDetails.put("code_value", code);
                    DatabaseManager.insert(detailsTable, valuesDetails);
                }
                return false;
            }
        }.start();
    }

    /**
     * save codes in waiting upload list to db
     */
    private void saveSubmittedCodes(final ArrayList<String> codes) {
        if (codes == null || codes.size() < 1) return;
        // The copy fixes which codes were written, so onSaved removes only those and keeps any
        // scanned in the meantime.
        final ArrayList<String> savedCodes = new ArrayList<>(codes);
        new AsyncLoader() {
            @Override
            public void onResult(Object result) {
                onSaved((Boolean) result);
            }

            @Override
            protected Object doInBackground() {
                return saveInBackground();
            }

            protected Boolean saveInBackground() {

                DatabaseManager DatabaseManager = new DatabaseManager();
                // The date here is the save time; it matches the header row in submitTable to its
                // rows in detailsTable.
                String date = "" + System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("date", date);
                values.put("user_id", userId);
                // The details go into the same detailsTable as saveRecords uses, so only the date
                // ties a detail row to its header.
                DatabaseManager.insert(submitTable, values);

                for (String code : savedCodes) {
                    ContentValues valuesDetails = new ContentValues();
                    valuesDetails.put("date", date);
                    valuesDetails.put("code_value", code);
                    DatabaseManager.insert(detailsTable, valuesDetails);
                }
                return false;
            }

            // The saved codes are removed from the on-screen list only after the rows have been
            // written in the background, so the saved codes are not lost from the screen first.
            public void onSaved(Boolean result) {
                codes.removeAll(savedCodes);
                // When nothing is left, clearCodes also resets the order field and the repeat tip.
                if (codes.isEmpty()) {
                    clearCodes();
                } else {
                    adapter.notifyDataSetChanged();
                    refreshButtons();
                }
            }
        }.start();
    }

    /**
     * Shows the dialog first and then replaces its window content and size, sized from the screen.
     * For example, a 1080×1920 screen gives 1080*7/10 = 756 wide and 1920*4/11 = 698 high.
     */
    private AlertDialog showCenteredDialog(View dialogView) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(dialogView);
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        attributes.width = width * 7 / 10;
        attributes.height = height * 4 / 11;
        window.setAttributes(attributes);
        return dialog;
    }

}
