/*
 * Tests what happens when the paired scanner drops its link. setUp pairs the Bluetooth screen
 * through the kept password. The first test needs a location fix and the scan service URL so that
 * a scan opens the results screen; losing the link there starts BlueToothUnusalActivity, whose
 * connect button leads back. The second test loses the link on the Bluetooth screen itself, then
 * searches and taps again; the password still stored re-pairs without a popup.
 */
package com.priberio.qccheck.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.BlueToothActivity;
import com.priberio.qccheck.ui.activity.BlueToothUnusalActivity;
import com.priberio.qccheck.ui.activity.ScanResultsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.scanner.BleScanner;

/** Losing the scanner's link, on the results screen and on the Bluetooth screen itself. */
@RunWith(AppTestRunner.class)
public class BluetoothLostLinkTest {

    private BleScanner scanner;
    /**
     * Kept as a field so the first test can pause the Bluetooth screen when the results screen
     * opens over it.
     */
    private ActivityController<BlueToothActivity> controller;
    private BlueToothActivity screen;

    @Before
    public void setUp() {
        scanner = Bt.phoneAndScanner(true);
        controller = Bt.open();
        screen = controller.get();
        Bt.paired(screen, scanner);
    }

    @Test
    public void lostLinkOnResultsOpensLostLinkScreenWhichLeadsBack() {
        Bt.locatedAndLicensed();
        // The code's payload carries the serial ending in 55; the scan makes the Bluetooth screen
        // start ScanResultsActivity.
        scanner.scan(Bt.CODE_PID_55);
        Intent results = Bt.next(screen, ScanResultsActivity.class);
        controller.pause();
        ScanResultsActivity shown = Robolectric.buildActivity(ScanResultsActivity.class, results).setup().get();
        Bt.idle();

        // The link is lost while the results screen is in front.
        scanner.loseLink();
        Intent lost = Bt.next(shown, BlueToothUnusalActivity.class);
        BlueToothUnusalActivity unusual = Robolectric.buildActivity(BlueToothUnusalActivity.class, lost).setup().get();
        unusual.findViewById(R.id.btn_bluetooth_connect).performClick();
        // Bt.next asserts that the started intent targets BlueToothActivity.
        Bt.next(unusual, BlueToothActivity.class);
        assertTrue(unusual.isFinishing());
    }

    @Test
    public void lostLinkOnBluetoothScreenUnpairsAndKeptPasswordPairsAgain() {
        scanner.loseLink();
        // The disconnect is reported asynchronously, so the check polls until the paired area
        // hides.
        assertTrue(Bt.waitFor(() -> !Bt.visible(screen, R.id.ll_paired_service)));
        assertTrue(Bt.visible(screen, R.id.rl_bluetooth_have_connected));
        assertEquals(screen.getString(R.string.error_bluetooth_paire_fail),
                ((TextView) screen.findViewById(R.id.tv_bluetooth_connected_tip)).getText().toString());

        // Search again and tap: the kept password pairs without asking
        screen.findViewById(R.id.btn_right).performClick();
        // Bt.tapScanner waits until the search lists the scanner before tapping it.
        Bt.tapScanner(screen);
        assertTrue(Bt.waitFor(() -> Bt.visible(screen, R.id.ll_paired_service)));
        assertTrue(scanner.isUnlocked());
        // Bt.popup() may be null if no popup was ever created, so a missing popup counts as not
        // showing.
        assertFalse(Bt.popup() != null && Bt.popup().isShowing());
    }
}
