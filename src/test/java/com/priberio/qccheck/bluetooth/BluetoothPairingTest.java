/*
 * Tests the pairing flow of the Bluetooth screen, starting from an adapter that is off. The first
 * test turns Bluetooth on through the system request, pairs with a typed password, then opens a
 * new screen that pairs again with the password kept in preferences. The other two tests cover a
 * typed password that is refused and a stored password that is refused, cleared and asked for
 * again. Each check reads the scanner's received list of "{password:…}" commands, its lock state,
 * and the default shared preferences keyed by the scanner's MAC.
 */
package com.priberio.qccheck.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.BlueToothActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import stubs.scanner.BleScanner;

/** The Bluetooth screen switches the adapter on, finds the scanner, pairs with its password and keeps it. */
@RunWith(AppTestRunner.class)
public class BluetoothPairingTest {

    /**
     * Reads the password kept under the scanner's MAC in the default preferences; the "" default
     * is returned when nothing is stored.
     */
    private static String stored(Activity screen) {
        return PreferenceManager.getDefaultSharedPreferences(screen).getString(Bt.MAC, "");
    }

    @Test
    public void switchOnFindAndPairWithTypedPasswordThenAgainWithTheKeptOne() {
        // The adapter starts off, so the switch starts unselected.
        BleScanner scanner = Bt.phoneAndScanner(false);
        ActivityController<BlueToothActivity> visit = Bt.open();
        BlueToothActivity screen = visit.get();
        assertFalse(screen.findViewById(R.id.cb_switch_of_blue_tooth).isSelected());

        // the switch asks the system to turn Bluetooth on; the user agrees
        screen.findViewById(R.id.cb_switch_of_blue_tooth).performClick();
        // The switch starts the system enable request, which is the next started activity.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // The shadow adapter is enabled before RESULT_OK is delivered, so the screen finds
        // Bluetooth on when it handles the result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(screen.findViewById(R.id.cb_switch_of_blue_tooth).isSelected());

        Bt.tapScanner(screen);
        // first pairing: no stored password, so the screen asks for it
        assertTrue(Bt.waitFor(() -> Bt.popup() != null && Bt.popup().isShowing()));
        // Pairing reads only the first field.
        Bt.answer(Bt.PASSWORD, "");
        assertTrue(Bt.waitFor(() -> Bt.visible(screen, R.id.ll_paired_service)));

        // Exactly one password command, the typed one.
        assertEquals(Arrays.asList("{password:1234}"), scanner.received());
        assertTrue(scanner.isUnlocked());
        assertEquals(Bt.NAME, ((TextView) screen.findViewById(R.id.tv_connected_service_name)).getText().toString());
        // After a successful pairing, the typed password is kept under the scanner's MAC.
        assertEquals(Bt.PASSWORD, stored(screen));

        // leaving closes the link; back on the screen the scanner is found again and takes the kept password
        visit.pause().stop().destroy();
        BlueToothActivity again = Bt.open().get();
        Bt.tapScanner(again);
        assertTrue(Bt.waitFor(() -> Bt.visible(again, R.id.ll_paired_service)));
        // The latest popup is the one from the first pairing, so it is not null, and it must now
        // be closed.
        assertFalse(Bt.popup().isShowing());
        // The second entry is the kept password, sent without any typing.
        assertEquals(Arrays.asList("{password:1234}", "{password:1234}"), scanner.received());
        assertTrue(scanner.isUnlocked());
    }

    @Test
    public void wrongTypedPasswordIsRefused() {
        BleScanner scanner = Bt.phoneAndScanner(true);
        BlueToothActivity screen = Bt.open().get();
        Bt.tapScanner(screen);
        assertTrue(Bt.waitFor(() -> Bt.popup() != null && Bt.popup().isShowing()));
        // "9999" differs from the scanner's password "1234".
        Bt.answer("9999", "");

        assertTrue(Bt.waitFor(() -> Bt.visible(screen, R.id.rl_bluetooth_have_connected)));
        assertEquals(screen.getString(R.string.string_oldPassword_is_wrong),
                ((TextView) screen.findViewById(R.id.tv_bluetooth_connected_tip)).getText().toString());
        assertFalse(Bt.visible(screen, R.id.ll_paired_service));
        assertFalse(scanner.isUnlocked());
        // A refused password is not stored, so the default comes back.
        assertEquals("", stored(screen));
    }

    @Test
    public void staleStoredPasswordIsClearedAndAskedAgain() {
        // the scanner's password was changed from another phone
        BleScanner scanner = Bt.phoneAndScanner(true);
        BlueToothActivity screen = Bt.open().get();
        // commit writes synchronously, so the screen reads "0000" when the scanner is tapped.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString(Bt.MAC, "0000").commit();
        Bt.tapScanner(screen);

        // the kept password is sent by itself, refused, forgotten; the screen reconnects and asks
        assertTrue(Bt.waitFor(() -> Bt.popup() != null && Bt.popup().isShowing()));
        // Only the kept value was sent before the popup appeared.
        assertEquals(Arrays.asList("{password:0000}"), scanner.received());
        assertEquals("", stored(screen));
        Bt.answer(Bt.PASSWORD, "");

        assertTrue(Bt.waitFor(() -> Bt.visible(screen, R.id.ll_paired_service)));
        assertTrue(scanner.isUnlocked());
        // The typed password replaces the cleared one.
        assertEquals(Bt.PASSWORD, stored(screen));
    }
}
