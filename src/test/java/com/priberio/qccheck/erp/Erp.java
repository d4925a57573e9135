package com.priberio.qccheck.erp;

import static com.priberio.qccheck.AppTestRunner.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priberio.qccheck.App;
import com.priberio.qccheck.R;
import com.priberio.qccheck.bluetooth.BluetoothLeService;
import com.priberio.qccheck.sample.ui.activity.FactoryCodeActivity;
import com.priberio.qccheck.ui.activity.BlueToothActivity;
import com.priberio.qccheck.util.SpUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.scanner.BleScanner;

/** Shared steps of the ERP tests: codes of server-data.json, the paired scanner, screens, the factory code step. */
final class Erp {

    private Erp() {
    }

    // qcc code, "," and payload, as the scanner joins them, of the codes of server-data.json
    static final String C55 = code("0DD03ADF25838F401ADB0C4FBDE619DFCE74E8F6B835E5580455CFBB9D2A3585", "001.073.00001.0000000010000055");
    static final String C56 = code("1AEE587FDC82573FB68B63BB10DE0D2AEED397EE5D4FBF04C354A9901150DD2A", "001.073.00001.0000000010000056");
    static final String C57 = code("19129C4A695E4B4907946C44B31CE917748E5D49A90B3C15F0116F5B446B70D6", "001.073.00001.0000000010000057");
    static final String C58 = code("951242D6B1581AAD91FE5BC6BFFDB2CD9DD4B4480284BD2A59848E5540F7A50B", "001.073.00001.0000000010000058");
    static final String C75 = code("D813F333090A213F98135E51FA96C99E18E70B31F3BE4D195F2268A235331DD5", "001.075.00001.0000000020000001");
    static final String C38 = code("7178FE77E1275375ED6F2828A056EE28EAEAF36B2323A0C5952C69DA9ED73BBB", "001.038.00001.0000000010000055");
    static final String C10 = code("E702958EDA7C60CB18CAFF0108C718832D7D0B8BB2DBDFA92D0F4B20C6510852", "010.001.00001.0000000070000009");

    static String code(String half, String ids) {
        String[] p = ids.split("\\.");
        return half + half.substring(0, 44) + "," + ids + ".0.0.00120040." + Integer.parseInt(p[1]) + "."
                + Integer.parseInt(p[0]) + ".30.0000000000";
    }

    /** Signs the ERP user in, as LoginActivity leaves it for the ERP user type. */
    static void user(String userId) {
        SpUtil.putString(App.instance, "user_id", userId);
        SpUtil.putString(App.instance, "user_type", "1");
        SpUtil.putBoolean(App.instance, "is_online", true);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Opens the screen the activity started last. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** The list of one tab of the history screen. */
    static ListView list(Activity history, Class<? extends Fragment> tab) {
        for (Fragment f : ((FragmentActivity) history).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.lv_content);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** FactoryCodeActivity, started for a result by the submit button, answers the code. */
    static void factoryCode(Activity from, String code) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(FactoryCodeActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(FactoryCodeActivity.class, asked.intent).setup().get();
        ((TextView) screen.findViewById(R.id.et_factory_code)).setText(code);
        click(screen, R.id.btn_submit);
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
    }

    /** Lets background work answer for 1 s while the main looper runs. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    static final String MAC = "20:91:48:A1:B2:C3";
    static BleScanner scanner;

    /**
     * The ERP user signed in, the scanner stand-in switched on, and the Bluetooth screen opened and
     * paired with it through the password it keeps for the scanner: the role menu may show.
     */
    static ActivityController<BlueToothActivity> paired(String userId) throws Exception {
        user(userId);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // binding hands every screen the same service, as Android does
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
        scanner = new BleScanner(MAC, "QC-Scanner", "1234", "3.9");
        scanner.powerOn();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MAC, "1234").commit();

        ActivityController<BlueToothActivity> screen = Robolectric.buildActivity(BlueToothActivity.class).setup();
        settle(); // erpUserInfo.mvc answers
        ListView devices = (ListView) screen.get().findViewById(R.id.lv_service_list);
        assertTrue("scanner not listed", waitFor(() -> devices.getAdapter().getCount() > 0));
        shadowOf(devices).performItemClick(0);
        assertTrue("not paired", waitFor(() -> scanner.isUnlocked()
                && screen.get().findViewById(R.id.ll_paired_service).getVisibility() == View.VISIBLE));
        return screen;
    }

    /** The role menu the paired Bluetooth screen shows, or null. */
    static AlertDialog menu() {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        return menu != null && menu.isShowing() && menu.findViewById(R.id.btn_scan_cancellation) != null ? menu : null;
    }

    /** Chooses a function of the role menu: its start screen opens over the Bluetooth screen. */
    static Activity choose(ActivityController<BlueToothActivity> bluetooth, int button) throws Exception {
        menu().findViewById(button).performClick();
        idle();
        Activity start = next(bluetooth.get());
        bluetooth.pause().stop();
        return start;
    }

    /** The scanner reads one code and notifies it. */
    static void scan(String code) {
        scanner.scan(code);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
    }

    /** The scan service's answer for a code: "0" active, "20002" cancelled, "20003" not activated. */
    static String state(String code) throws Exception {
        String qcc = code.substring(0, code.indexOf(','));
        try (InputStream in = new URL("http://production.example/scan-service/decode/qcc?code=" + qcc).openStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            String json = s.useDelimiter("\\A").next();
            return json.replaceAll(".*\"resultCode\"\\s*:\\s*\"([^\"]*)\".*", "$1");
        }
    }
}
