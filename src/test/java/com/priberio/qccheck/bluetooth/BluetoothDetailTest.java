/*
 * Tests the scanner detail screen that opens from the paired Bluetooth screen. setUp pairs through
 * the kept password, taps the connected row, captures the started intent, builds the detail
 * activity from it, and registers that activity as the top of the only running task. Each test
 * drives a row or button of the detail screen and its popup through the Bt helpers. It then checks
 * both the shown text and what the BleScanner holds: name, password, received commands and lock
 * state. The disconnect test hands the detail screen's result back to the Bluetooth screen to
 * check that the paired area hides.
 */
package com.priberio.qccheck.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.BlueToothActivity;
import com.priberio.qccheck.ui.activity.BluetoothDetailActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.scanner.BleScanner;

/** The paired scanner's detail screen: voltage, rename, new password, disconnect. */
@RunWith(AppTestRunner.class)
public class BluetoothDetailTest {

    /**
     * Paired in setUp; the tests read its name, password, received commands and lock state to
     * confirm what the app actually sent.
     */
    private BleScanner scanner;
    private BlueToothActivity screen;
    /**
     * Kept so the disconnect test can deliver the detail screen's result back against the same
     * request through receiveResult.
     */
    private Intent opened;
    private BluetoothDetailActivity detail;

    @Before
    public void setUp() {
        // Bluetooth starts on, so pairing needs no enable request.
        scanner = Bt.phoneAndScanner(true);
        org.robolectric.android.controller.ActivityController<BlueToothActivity> controller = Bt.open();
        screen = controller.get();
        // Bt.paired stores "1234" under the MAC before tapping, so pairing completes without a
        // password popup.
        Bt.paired(screen, scanner);
        screen.findViewById(R.id.rl_connected_service_btn).performClick();
        opened = Bt.next(screen, BluetoothDetailActivity.class);
        // Pauses the Bluetooth screen the way it would pause when the detail screen opens over it.
        controller.pause();
        detail = Robolectric.buildActivity(BluetoothDetailActivity.class, opened).setup().get();
        Bt.idle();
        // the task's top screen, as Android reports it
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(detail, BluetoothDetailActivity.class);
        // The ActivityManager shadow now reports a single task whose top activity is the detail
        // screen.
        shadowOf((ActivityManager) detail.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * The cast fails with a ClassCastException if the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVoltageRenamesAndChangesPassword() {
        assertEquals(Bt.NAME, text(R.id.tv_bluetooth_name));
        // "3.9" is the voltage given in Bt.phoneAndScanner, shown with a "V" suffix.
        assertEquals("3.9V", text(R.id.tv_bluetooth_power));
        scanner.reportVoltage("3.6");
        // The new voltage arrives asynchronously, so waitFor polls the looper for up to 100 rounds
        // instead of asserting at once.
        assertTrue(Bt.waitFor(() -> "3.6V".equals(text(R.id.tv_bluetooth_power))));

        // the rename row is shown only in log-upload builds (AppGlobals.ENABLE_LOG_UPLOAD)
        assertEquals(View.GONE, detail.findViewById(R.id.rl_bluetooth_name).getVisibility());
        detail.findViewById(R.id.rl_bluetooth_name).performClick();
        // Renaming reads only the first field, so the second stays empty.
        Bt.answer("Line-7", "");
        assertTrue(Bt.waitFor(() -> detail.getString(R.string.string_bluetooth_rename_success).equals(Bt.popupTitle())));
        assertEquals("Line-7", scanner.name());

        detail.findViewById(R.id.rl_bluetooth_pwd).performClick();
        Bt.answer("5678", "5678");
        // The expected title joins the two string resources directly, with no separator.
        String changed = detail.getString(R.string.string_reset_password) + detail.getString(R.string.string_success);
        assertTrue(Bt.waitFor(() -> changed.equals(Bt.popupTitle())));
        assertEquals("5678", scanner.password());
    }

    @Test
    public void differingNewPasswordsAreNotSent() {
        detail.findViewById(R.id.rl_bluetooth_pwd).performClick();
        // The two new passwords differ in the last digit.
        Bt.answer("5678", "5679");
        assertEquals(detail.getString(R.string.string_bluetooth_pwd_wrong), Bt.popupTitle());
        Bt.idle();
        // Only the pairing command from setUp reached the scanner, so the mismatched password was
        // never sent.
        assertEquals(Collections.singletonList("{password:1234}"), scanner.received());
        assertEquals(Bt.PASSWORD, scanner.password());
    }

    @Test
    public void disconnectEndsTheLinkAndClearsThePairedArea() {
        detail.findViewById(R.id.btn_disconnect_device).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_update_now).performClick();
        Bt.idle();
        assertTrue(detail.isFinishing());
        assertFalse(scanner.isUnlocked());
        // 200 is the result code the detail screen sets, not Activity.RESULT_OK, which is -1.
        assertEquals(200, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertTrue(result.getBooleanExtra("disconnect", false));

        // Delivers the result as if the detail screen had returned to the Bluetooth screen.
        shadowOf(screen).receiveResult(opened, 200, result);
        assertFalse(Bt.visible(screen, R.id.ll_paired_service));
    }
}
