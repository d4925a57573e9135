package com.priberio.qccheck.sample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.priberio.qccheck.App;
import com.priberio.qccheck.bluetooth.BluetoothLeService;

import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;

/**
 * The BLE code scanner as the app hears it: each code arrives as BluetoothLeService's
 * ACTION_DATA_AVAILABLE broadcasts, a "{decoderesult:" packet and then 20-character chunks.
 */
final class Scanner {

    private Scanner() {
    }

    /** Binding gives the screens the service's binder, as Android does. */
    static void bind() {
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(App.instance).setComponentNameAndServiceForBindService(
                new ComponentName(App.instance, BluetoothLeService.class),
                service.onBind(new Intent(App.instance, BluetoothLeService.class)));
    }

    static void connect(Activity screen) {
    }

    static void send(String code) {
        packet("{decoderesult:" + code.substring(0, 6));
        String rest = code.substring(6) + "}";
        for (int i = 0; i <= rest.length(); i += 20) {
            packet(rest.substring(i, Math.min(rest.length(), i + 20)));
        }
    }

    private static void packet(String text) {
        App.instance.sendBroadcast(new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE)
                .putExtra(BluetoothLeService.EXTRA_DATA, text.getBytes(StandardCharsets.UTF_8)));
        Samples.idle();
    }
}
