package com.priberio.qccheck.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.priberio.lib.utils.prefs.PreferenceUtil;
import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.BlueToothActivity;
import com.priberio.qccheck.util.localmanager.LocationManager;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.scanner.BleScanner;
import stubs.server.StubServers;

/** The phone with Bluetooth LE, the scanner stand-in beside it, and the steps the Bluetooth tests share. */
final class Bt {

    static final String MAC = "20:91:48:A1:B2:C3";
    static final String NAME = "QC-Scanner";
    static final String PASSWORD = "1234";
    /** Codes of stubs/server/data/server-data.json as the scanner sends them: qcc code, then the payload. */
    static final String CODE_PID_55 = "0DD03ADF25838F401ADB0C4FBDE619DFCE74E8F6B835E5580455CFBB9D2A3585"
            + "0DD03ADF25838F401ADB0C4FBDE619DFCE74E8F6B835,001.073.00001.0000000010000055.0.0.00120040.73.1.30.0000000000";
    static final String CODE_PID_56 = "1AEE587FDC82573FB68B63BB10DE0D2AEED397EE5D4FBF04C354A9901150DD2A"
            + "1AEE587FDC82573FB68B63BB10DE0D2AEED397EE5D4F,001.073.00001.0000000010000056.0.0.00120040.73.1.30.0000000000";

    private Bt() {
    }

    /** A phone whose Bluetooth LE is on (or off), the app's scanner service bindable, and the scanner switched on. */
    static BleScanner phoneAndScanner(boolean bluetoothOn) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        // binding hands every screen the same service, as Android does
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
        BleScanner scanner = new BleScanner(MAC, NAME, PASSWORD, "3.9");
        scanner.powerOn();
        return scanner;
    }

    /** The app's locating started as the launcher starts it, with a network fix; the scan service URL stored. */
    static void locatedAndLicensed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceUtil.saveString(app, "scan_service_url", StubServers.SCAN_SERVICE_URL);
        LocationManager.getInstance().initLocation();
        LocationManager.getInstance().startLocation();
        Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertTrue(waitFor(() -> LocationManager.getInstance().mLocation != null));
    }

    static ActivityController<BlueToothActivity> open() {
        ActivityController<BlueToothActivity> screen = Robolectric.buildActivity(BlueToothActivity.class).setup();
        idle();
        return screen;
    }

    /** Waits for the scanner in the list and taps it. */
    static void tapScanner(BlueToothActivity screen) {
        ListView list = screen.findViewById(R.id.lv_service_list);
        assertTrue("scanner not listed", waitFor(() -> list.getAdapter().getCount() > 0));
        assertEquals(NAME, ((android.bluetooth.BluetoothDevice) list.getAdapter().getItem(0)).getName());
        shadowOf(list).performItemClick(0);
    }

    /** The screen paired with the scanner through the password it keeps for the scanner's address. */
    static void paired(BlueToothActivity screen, BleScanner scanner) {
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString(MAC, PASSWORD).commit();
        tapScanner(screen);
        assertTrue("not paired", waitFor(() -> visible(screen, R.id.ll_paired_service)));
        assertTrue(scanner.isUnlocked());
    }

    /** The shown input popup: types the texts into its fields and presses its right button. */
    static void answer(String input1, String input2) {
        View popup = popup().getContentView();
        ((EditText) popup.findViewById(R.id.et_input1)).setText(input1);
        ((EditText) popup.findViewById(R.id.et_input2)).setText(input2);
        popup.findViewById(R.id.btn_right_one_editview).performClick();
        idle();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String popupTitle() {
        PopupWindow popup = popup();
        return popup == null || !popup.isShowing() ? null
                : ((android.widget.TextView) popup.getContentView().findViewById(R.id.tv_title)).getText().toString();
    }

    static boolean visible(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The next screen the given one started, which must be of the given class. */
    static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        assertTrue("nothing started from " + from.getClass().getSimpleName(),
                waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper (and lets real threads work) until the condition holds, at most 10 s. */
    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
