/*
 * Handler on the main thread that turns decoder messages into listener callbacks; each message's
 * obj is cast to ScanResult. It also counts messages in windows of one second or more, and stamps
 * that count onto the result that closes each window. After clearListener the counting continues,
 * but no callbacks are made.
 */
package com.priberio.decode.scan.result;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priberio.decode.scan.listener.OnScanListener;

public class ScanResultHandler extends Handler {
    private static final String TAG = "a";
    long lastCheckTime = System.currentTimeMillis();
    int messageCount = 0;
    private OnScanListener scanListener;

    public ScanResultHandler(OnScanListener scanListener) {
        // Binding to the main looper makes every listener callback run on the UI thread.
        super(Looper.getMainLooper());
        this.scanListener = scanListener;
    }

    @Override
    public void handleMessage(Message msg) {
        ScanResult info = (ScanResult) msg.obj;
        long millis = System.currentTimeMillis();
        // The division is done on long values before widening, so duration is whole seconds: 999
        // ms gives 0 and 1999 ms gives 1.
        double duration = (millis - lastCheckTime) / 1000;
        if (duration >= 1) {
            lastCheckTime = System.currentTimeMillis();
            if (info != null && info.codeInfo != null)
                info.codeInfo.codeCount = messageCount;
            messageCount = 0;
        } else {
            messageCount++;
        }
        // Counting happens before this check, so it still runs after clearListener.
        if (scanListener == null) return;

        String data = info.result;
        int type = info.scanType;
        int resultStatus = info.state;

        if (null == data) {
            scanListener.onError(info);
            return;
        }

        // Type 2 results succeed only with state 1, and all other types succeed only with state 0.
        if (type == 2) {
            if (1 == resultStatus) {
                scanListener.onScanQr(info);
            } else {
                scanListener.onError(info);
            }
        } else {
            if (resultStatus == 0) {
                scanListener.onScanPriberio(info);
            } else if (2 == resultStatus) {
                // state 2 is not reported to the listener
            } else {
                scanListener.onError(info);
            }
        }
    }

    public void clearListener() {
        scanListener = null;
    }
}
