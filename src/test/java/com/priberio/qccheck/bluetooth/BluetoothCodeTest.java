/*
 * Feeds codes from a stub BLE scanner into BlueToothActivity and checks what each code leads to. A
 * known code opens ScanResultsActivity with a product page URL from the scan service, and an
 * unknown code shows the service's message as a toast. While offline, only a code with the
 * network-unusual mark opens NetworkUnusalActivity. setUp builds a fresh scanner and a paired
 * screen before every test, so no state carries over between tests.
 */
package com.priberio.qccheck.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.BlueToothActivity;
import com.priberio.qccheck.ui.activity.NetworkUnusalActivity;
import com.priberio.qccheck.ui.activity.ScanResultsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.scanner.BleScanner;

/** A code the scanner reads is looked up on the scan service and its page opened; offline codes. */
@RunWith(AppTestRunner.class)
public class BluetoothCodeTest {

    private BleScanner scanner;
    /**
     * Kept alongside the screen so a test can pause it when another screen covers it.
     */
    private ActivityController<BlueToothActivity> controller;
    private BlueToothActivity screen;

    @Before
    public void setUp() {
        scanner = Bt.phoneAndScanner(true);
        Bt.locatedAndLicensed();
        controller = Bt.open();
        screen = controller.get();
        Bt.paired(screen, scanner);
    }

    @Test
    public void codeOpensItsProductPageAndNextCodeReloadsIt() {
        // The lookup answers asynchronously; the results screen it starts is waited for on the
        // next line.
        scanner.scan(Bt.CODE_PID_55);
        Intent results = Bt.next(screen, ScanResultsActivity.class);
        assertEquals("BlueToothActivity", results.getStringExtra("COME_FROM"));
        String page = results.getStringExtra("web_url");
        assertTrue(page, page.startsWith("http://e1.vendor.example/wearing/web/index.html?"));
        assertTrue(page, page.contains("cid=73") && page.contains("pid=55") && page.contains("model=Bluetooth"));

        // the results screen covers the Bluetooth screen and reads the scanner's next code itself
        controller.pause();
        // Built from the intent the Bluetooth screen started, so it loads the same page.
        ScanResultsActivity shown = Robolectric.buildActivity(ScanResultsActivity.class, results).setup().get();
        Bt.idle();
        WebView web = shown.findViewById(R.id.webview);
        // The first load is the URL from the intent, unchanged.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        scanner.scan(Bt.CODE_PID_56);
        // The reload follows the next code's lookup, so the URL is polled.
        assertTrue(Bt.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("pid=56")));
    }

    @Test
    public void unknownCodeShowsTheServiceMessage() {
        // A code the scan service does not know; its refusal text is expected to reach the user as
        // a toast.
        scanner.scan("00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000DEAD"
                + ",001.073.00001.0000000010009999.0.0.00120040.73.1.30.0000000000");
        assertTrue(Bt.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unknown code"));
        // No screen opens for a refused code.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void offlineCodeOpensNetworkUnusualOnlyForItsMark() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app sees the phone as offline.
        shadowOf(network).setActiveNetworkInfo(null);

        // an ordinary code is not sent anywhere while offline
        scanner.scan(Bt.CODE_PID_55);
        Bt.idle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // vid 1, cid 37: the scanner's "network unusual" mark
        scanner.scan("0DD03ADF25838F401ADB0C4FBDE619DFCE74E8F6B835E5580455CFBB9D2A3585"
                + "0DD03ADF25838F401ADB0C4FBDE619DFCE74E8F6B835,1.0037.00001.0000000010000055.0.0.00120040.37.1.30.000000000");
        Intent unusual = Bt.next(screen, NetworkUnusalActivity.class);
        assertEquals("BlueToothActivity", unusual.getStringExtra("COME_FROM"));

        // its button leads back to the Bluetooth screen
        NetworkUnusalActivity shown = Robolectric.buildActivity(NetworkUnusalActivity.class, unusual).setup().get();
        shown.findViewById(R.id.btn_network_unusal_back).performClick();
        Bt.next(shown, BlueToothActivity.class);
        // Leaving for the Bluetooth screen also finishes the network-unusual screen.
        assertTrue(shown.isFinishing());
    }
}
