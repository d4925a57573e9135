package com.priberio.qccheck.sample;

import static com.priberio.qccheck.AppTestRunner.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.priberio.qccheck.App;
import com.priberio.qccheck.bluetooth.BluetoothLeService;

import org.robolectric.Robolectric;

import stubs.scanner.BleScanner;

/** The BLE code scanner (stubs/scanner), paired through the app's BluetoothLeService as the app pairs it. */
final class Scanner {

    private static final String ADDRESS = "00:11:22:33:44:25";
    private static final String PASSWORD = "2525";
    private static BleScanner scanner;

    private Scanner() {
    }

    /** Binds the screens to the service (as Android does), connects the scanner and unlocks it with its password. */
    static void pair() throws Exception {
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(App.instance).setComponentNameAndServiceForBindService(
                new ComponentName(App.instance, BluetoothLeService.class),
                service.onBind(new Intent(App.instance, BluetoothLeService.class)));
        StringBuilder heard = new StringBuilder();
        BroadcastReceiver listener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.append(new String(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA)));
            }
        };
        App.instance.registerReceiver(listener, new IntentFilter(BluetoothLeService.ACTION_DATA_AVAILABLE));

        scanner = new BleScanner(ADDRESS, "QC-Scanner", PASSWORD, "3.9");
        scanner.powerOn();
        service.initialize();
        service.connect(ADDRESS);
        if (!waitFor(() -> heard.indexOf("passwordrequest") >= 0)) {
            throw new AssertionError("the scanner asked for no password");
        }
        service.WriteValue("{password:" + PASSWORD + "}");
        if (!waitFor(() -> scanner.isUnlocked() && heard.indexOf("{voltage:") >= 0)) {
            throw new AssertionError("the scanner stayed locked");
        }
        App.instance.unregisterReceiver(listener);
    }

    /** The scanner reads the code ("code,payload") and sends it to the app. */
    static void send(String code) {
        scanner.scan(code);
    }
}
