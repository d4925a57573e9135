/*
 * Checks that the function menu shown after pairing depends on the user's role. Each test pairs
 * one user through the shared Erp helpers and reads the menu dialog, or finds that no dialog came.
 * It then checks which buttons are visible, how they are labelled, and which screen one of them
 * opens.
 */
package com.priberio.qccheck.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.sample.ui.activity.SampleStartActivity;
import com.priberio.qccheck.ui.activity.BlueToothScanActivateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Once the scanner is unlocked, the ERP user's role decides the functions offered. */
@RunWith(AppTestRunner.class)
public class RoleMenuTest {

    /**
     * Set by menuFor so a test can read strings from it and ask which activity it started next.
     */
    private Activity bluetooth;

    /**
     * Returns null when the user gets no functions, which the last two tests rely on.
     */
    private AlertDialog menuFor(String user) throws Exception {
        bluetooth = Erp.paired(user).get();
        return Erp.menu();
    }

    private static Button button(AlertDialog menu, int id) {
        return (Button) menu.findViewById(id);
    }

    @Test
    public void codeMapManagerGetsActivationCancellationAndRangeDeactivation() throws Exception {
        AlertDialog menu = menuFor("dave@mail.example");
        assertEquals(View.VISIBLE, button(menu, R.id.btn_scan_cancellation).getVisibility());
        assertEquals(View.VISIBLE, button(menu, R.id.btn_range_deactivate).getVisibility());
        button(menu, R.id.btn_scan_activate).performClick();
        assertTrue(Erp.next(bluetooth) instanceof BlueToothScanActivateActivity);
    }

    @Test
    public void factoryTransferUserGetsTransferPurposeAndBGrade() throws Exception {
        AlertDialog menu = menuFor("bob@mail.example");
        // For this role the menu reuses the same button ids with other labels: the activate button
        // reads transfer, and the cancellation button reads purpose.
        assertEquals(bluetooth.getString(R.string.transfer), button(menu, R.id.btn_scan_activate).getText().toString());
        assertEquals(bluetooth.getString(R.string.purpose), button(menu, R.id.btn_scan_cancellation).getText().toString());
        assertEquals(bluetooth.getString(R.string.b_grade), button(menu, R.id.btn_scan_transfer_of_order).getText().toString());
        assertEquals(View.VISIBLE, button(menu, R.id.btn_scan_transfer_of_order).getVisibility());
        button(menu, R.id.btn_scan_transfer_of_order).performClick();
        Activity next = Erp.next(bluetooth);
        assertTrue(next instanceof SampleStartActivity);
        // The flow is chosen by the key_activity extra, not by a separate activity class.
        assertEquals("value_activity_trun_b", next.getIntent().getStringExtra("key_activity"));
    }

    @Test
    public void inspectorGetsNoFunctions() throws Exception {
        // A null menu means no dialog was shown at all.
        assertNull(menuFor("alice@mail.example"));
    }

    @Test
    public void userTheErpDoesNotKnowGetsNoFunctions() throws Exception {
        assertNull(menuFor("nobody@mail.example"));
    }
}
