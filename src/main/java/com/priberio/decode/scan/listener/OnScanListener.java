/*
 * Callback interface for scan outcomes, plus integer status codes. ScanResultHandler chooses among
 * the three callbacks from a result's type and state, and calls them on the main thread.
 */
package com.priberio.decode.scan.listener;

import com.priberio.decode.scan.result.ScanResult;

/**
 * 监听器
 */
public interface OnScanListener {

    //成功返回map码
    int QCCODE_SUCCESS = 0;
    //成功返回普通二维码
    int QRCODE_SUCCESS = 1;
    int QCCODE_LOADED = 2;
    int QCCODE_UNLOADED = 3;
    //扫描失败
    int FAIL = -1;
    //网络异常
    int NO_NETWORK_EXCEPTION = 10002;
    //密钥异常
    int PRIBERIO_KEY_ERROR = 10003;
    //扫描结果异常
    int SCAN_RESULT_EXCEPTION = 10006;
    int SCAN_RESULT_CODECOPY = 10007;
    int TEST_INFO = 10008;
    //请求失败
    int REQUEST_FAIL = 10009;
    //网络恢复
    int NETWORK_CONNECTED = 10010;
    int PRIBERIO_KEY_SUC = 10011;

    int SCAN_MODE_ERROR = 10001;

    //定位异常
    int LOCATION_ERROR = 10004;
    int SCAN_MODE_EXCEPTION = 10005;


    /**
     * Called for a non-null result string whose scanType is not 2 and whose state is 0.
     */
    void onScanPriberio(ScanResult info);

    /**
     * Called only when scanType is 2 and state is 1.
     */
    void onScanQr(ScanResult info);

    /**
     * Called when the result string is null, and for every other type and state pair except state
     * 2 on non-type-2 results, which gets no callback.
     */
    void onError(ScanResult info);
}
