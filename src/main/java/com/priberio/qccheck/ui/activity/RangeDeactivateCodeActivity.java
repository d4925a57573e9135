/*
 * Hosts the code-cancellation web page under the server base URL and feeds it scans from a
 * Bluetooth LE scanner. onCreate loads the page with JavaScript handlers for the user id,
 * language, error logging and exit, then binds BluetoothLeService and registers a receiver for its
 * GATT broadcasts. Scanner data arrives in chunks: the receiver joins them into one "decoderesult"
 * record, and when it is complete handleScanResult drops repeats and sends the parsed fields to
 * the page. onDestroy unregisters the receiver, unbinds the service if bound, and destroys the web
 * view.
 */
package com.priberio.qccheck.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.dc.bridgewebviewlibray.jsbridge.BridgeWebView;
import com.dc.bridgewebviewlibray.jsbridge.c;
import com.dc.bridgewebviewlibray.jsbridge.d;
import com.priberio.qccheck.util.LanguageUtil;
import com.priberio.net.endpoints.ServerUrls;
import com.priberio.qccheck.R;
import com.priberio.qccheck.bluetooth.BluetoothLeService;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.modules.pojo.CheckCodeLimiter;
import com.priberio.qccheck.util.BluetoothUtil;
import com.priberio.qccheck.util.code.CodeValueDisposeUtils;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class RangeDeactivateCodeActivity extends AppCompatActivity {
    /**
     * Stays null when the base URL is empty; handleScanResult and onDestroy check for that.
     */
    private BridgeWebView bwv;
    private ServiceConnection mServiceConnection;
    /**
     * Set from the result of bindService and cleared on disconnect or destroy, so unbindService in
     * onDestroy runs at most once per bind.
     */
    private boolean mServiceBound = false;
    /**
     * True while a "decoderesult" record is being assembled from follow-on chunks.
     */
    private Boolean decodingResult = false;
    /**
     * Holds the record being assembled; it is emptied each time a new "decoderesult" header
     * arrives.
     */
    private StringBuffer decodeResult = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.range_deactivate_code_view);
        initWebView();
        bluetoothBind();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        String baseUrl = ServerUrls.getBaseUrl();
        // With no base URL the view is never looked up and no page loads, but bluetoothBind still
        // runs, so scans arrive and are dropped in handleScanResult.
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        bwv = (BridgeWebView) findViewById(R.id.webview);
        WebSettings setting = bwv.getSettings();
        // 设置支持javascript
        setting.setJavaScriptEnabled(true);
        // 设置这个属性使得布局符合窗口大小
        setting.setUseWideViewPort(true);
        // 设置布局大小使得适应手机屏幕
        setting.setLoadWithOverviewMode(true);
        // 设置支持放大缩小
        setting.setSupportZoom(true);
        // 设置支持多点触摸缩放
        setting.setBuiltInZoomControls(true);
        // 不显示webview缩放按钮
        setting.setDisplayZoomControls(false);
        // 设置了支持DomStorage
        setting.setDomStorageEnabled(true);
        // 使用默认缓存模式
        setting.setCacheMode(-1);
        setting.setAllowFileAccess(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setLoadsImagesAutomatically(true);
        setting.setDefaultTextEncodingName("utf-8");
        /** 不允许file协议页面中的脚本访问任意来源 */
        setting.setAllowUniversalAccessFromFileURLs(false);
        // 混合内容使用兼容模式（不加载不安全的脚本）
        setting.setMixedContentMode(2);
        // 启用数据库存储
        setting.setDatabaseEnabled(true);
        setting.setGeolocationEnabled(true); // 启用地理定位
        // 设置定位的数据库路径
        String basePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        setting.setGeolocationDatabasePath(basePath);
        // 加载网页
        bwv.setWebViewClient(new c(bwv) {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every certificate error cancels the load, whatever its type.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // 证书有问题时不继续加载
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // Returning false lets the web view load each navigation itself instead of handing
                // it to another app.
                return false;
            }
        });
        bwv.setWebChromeClient(new WebChromeClient() {
            // 配置权限（同样在WebChromeClient中实现）
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Grants location only to the base URL's origin, without keeping the choice.
                Uri base = Uri.parse(ServerUrls.getBaseUrl());
                Uri from = Uri.parse(origin == null ? "" : origin);
                boolean allow = TextUtils.equals(base.getScheme(), from.getScheme())
                        && TextUtils.equals(base.getHost(), from.getHost()) && base.getPort() == from.getPort();
                callback.invoke(origin, allow, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                title.contains("404");
            }
        });
        // 注册回调
        registerJsHandlers();
        // 加载URL.
        bwv.loadUrl(baseUrl + "/app/cancellationCode/index.html");
    }

    private void registerJsHandlers() {
        // 获取userid
        bwv.a("getUserId", new com.dc.bridgewebviewlibray.jsbridge.a_2() {
            @Override
            public void a(String data, d callBackFunction) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "-1" is sent when not signed in; otherwise the value is
                        // xmppUserId.
                        String userid = "-1";
                        if (AppGlobals.isOnline) {
                            userid = AppGlobals.xmppUserId;
                        }
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("userid", userid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // jsonObject is null only if the constructor itself threw, and then "{}"
                        // is passed instead.
                        if (jsonObject == null) {
                            callBackFunction.a("{}");
                        } else {
                            callBackFunction.a(jsonObject.toString());
                        }
                    }
                });
            }
        });

        // 获取语言
        bwv.a("getLanguage", new com.dc.bridgewebviewlibray.jsbridge.a_2() {
            @Override
            public void a(String data, d callBackFunction) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replies with {"lan": ...} in the same way as the user id handler, also
                        // on the UI thread.
                        String lan = LanguageUtil.getLanguage(getApplicationContext());
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("lan", lan);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (jsonObject == null) {
                            callBackFunction.a("{}");
                        } else {
                            callBackFunction.a(jsonObject.toString());
                        }
                    }
                });
            }
        });

        // 打印错误信息
        bwv.a("error", new com.dc.bridgewebviewlibray.jsbridge.a_2() {
            @Override
            public void a(String data, d callBackFunction) {
                // Empty messages are skipped; others are logged under this class's simple name,
                // and no reply is made.
                if (!TextUtils.isEmpty(data)) {
                    Log.d(RangeDeactivateCodeActivity.this.getClass().getSimpleName(), data);
                }
            }
        });
        /** 退出小程序 */
        bwv.a("existApplet", new com.dc.bridgewebviewlibray.jsbridge.a_2() {
            @Override
            public void a(String data, d callBackFunction) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable may run after the activity has started finishing, so back
                        // is pressed only while it is still live.
                        if (!isDestroyed() && !isFinishing()) {
                            onBackPressed();
                        }
                    }
                });
            }
        });
    }

    private void bluetoothBind() {
        // 连接、监听蓝牙设备
        // Code to manage Service lifecycle.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName componentName, final IBinder service) {
                ((BluetoothLeService.LocalBinder) service).getService().initialize();
            }

            @Override
            public void onServiceDisconnected(final ComponentName componentName) {
                mServiceBound = false;
                unbindService(this);
            }
        };

        final Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; a false result leaves
        // mServiceBound false, so onDestroy skips unbinding.
        mServiceBound = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        // Five actions are registered, but only disconnect and data-available lead to any action
        // in onReceive.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);

        registerReceiver(mGattUpdateReceiver, intentFilter);//注册该Activity蓝牙广播
    }

    /**
     * 蓝牙扫码数据回调.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {// 连接成功
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {// 断开连接
                // The error page opens on top of this one, which stays underneath.
                openUnusualPage(); // 打开连接异常页面
                invalidateOptionsMenu();
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {// 连接成功后就会收到这个回调

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {// 接收到扫描结果
                final byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                if (data != null) {
                    // The bytes are decoded with the platform default charset, cleaned of Enter
                    // characters by removeEnterChar, passed through dealBluetoothString, and split
                    // on ":".
                    final String string = new String(data);
                    String str = BluetoothUtil.dealBluetoothString(BluetoothUtil.removeEnterChar(string));
                    String[] s = str.split(":");
                    // A chunk with a colon is a header; s[1] is cut at the first "}", or else at
                    // the first "{", so "decoderesult:ABC}" gives "ABC". Any header first resets
                    // assembly, and only "decoderesult" starts a new record.
                    if (s.length >= 2) {
                        if (s[1].contains("}")) {
                            String[] s2 = s[1].split("\\}");
                            s[1] = s2[0];
                        } else if (s[1].contains("{")) {
                            String[] s2 = s[1].split("\\{");
                            s[1] = s2[0];
                        }

                        decodingResult = false;
                        if (s[0].equals("decoderesult")) {
                            decodingResult = true;
                            decodeResult.setLength(0);
                            decodeResult.append(s[1]);
                        }
                    } else {// 由于蓝牙传送数据的字节有限，所以蓝牙返回的数据会分多次传送，需要将多次传送的数据进行拼接才是真正的数据
                        if (decodingResult) {// 判断是否为拼接的数据
                            decodeResult.append(str);
                            // The record is handed on only when it reaches 163 characters; a
                            // shorter one leaves decodingResult true, so later colon-free chunks
                            // keep being appended.
                            if (str.length() < 20) {// 小于20，则为最后一次拼接的数据
                                String strResult = decodeResult.toString();
                                if (strResult.length() >= 163) {
                                    decodingResult = false;
                                    handleScanResult(strResult);
                                }
                            }
                        }
                    }

                }
            }
            // Runs for every action received, which stops an ordered broadcast from reaching
            // lower-priority receivers.
            abortBroadcast();
        }
    };

    /**
     * 将扫码结果通知h5.
     *
     * @param strResult 扫码结果
     */
    private void handleScanResult(final String strResult) {

        // array[0] is used both as the repeat check key and as the qccCode sent to the page.
        String[] array = BluetoothUtil.getTwoScanResult(strResult);
        // 判断是否为重复的二维码
        if (!CheckCodeLimiter.checkCode(array[0], System.currentTimeMillis(), 2000)) {
            return;
        }

        // All five ids are derived from this one code value, which is taken from the full record.
        String codeValue = CodeValueDisposeUtils.getCodeValue(strResult);
        String vid = CodeValueDisposeUtils.getVid(codeValue);
        String cid = CodeValueDisposeUtils.getCid(codeValue);
        String tid = CodeValueDisposeUtils.getTid(codeValue);
        String pid = CodeValueDisposeUtils.getPid(codeValue);
        String tpid = CodeValueDisposeUtils.getTipPid(codeValue);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("qccCode", array[0]);
            jsonObject.put("vid", vid);
            jsonObject.put("cid", cid);
            jsonObject.put("tid", tid);
            jsonObject.put("pid", pid);
            jsonObject.put("tpid", tpid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no web view the parsed result is dropped.
        if (bwv != null) {
            if (jsonObject == null) return;
            Log.d("devuser", "codeValueDispose: jsonObject == " + jsonObject.toString());
            // The JSON text is passed along with "syncBluethoodScanResult" and a callback whose
            // body is empty, so any reply is ignored.
            bwv.a("syncBluethoodScanResult",jsonObject.toString(),new d(){
                @Override
                public void a(String data) {
                }
            });
        }
    }

    /**
     * 打开连接异常页面.
     */
    private void openUnusualPage() {
        startActivity(new Intent(this, BlueToothUnusalActivity.class));
    }

    /**
     * Unregisters the receiver registered in onCreate and releases the service binding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call in bluetoothBind.
        unregisterReceiver(mGattUpdateReceiver);
        if (mServiceBound) {
            mServiceBound = false;
            // The flag is cleared before unbinding, so the connection is released only once.
            unbindService(mServiceConnection);
        }
        if (bwv != null){
            bwv.destroy();
        }
    }

}
