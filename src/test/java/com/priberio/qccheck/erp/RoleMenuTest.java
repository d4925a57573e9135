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
import com.priberio.qccheck.ui.activity.BlueToothActivity;
import com.priberio.qccheck.ui.activity.BlueToothScanActivateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J21: once the scanner is unlocked, the ERP user's role decides the functions offered. */
@RunWith(AppTestRunner.class)
public class RoleMenuTest {

    private ActivityController<BlueToothActivity> screen;
    private Activity bluetooth;

    private AlertDialog menuFor(String user) throws Exception {
        Erp.user(user);
        Erp.bleService();
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        ShadowAlertDialog.reset();
        screen = Robolectric.buildActivity(BlueToothActivity.class).setup();
        bluetooth = screen.get();
        Erp.settle(); // erpUserInfo.mvc answers
        Erp.unlockScanner(bluetooth);
        assertEquals(View.VISIBLE, bluetooth.findViewById(R.id.ll_paired_service).getVisibility());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        return menu != null && menu.isShowing() && menu.findViewById(R.id.btn_scan_cancellation) != null ? menu : null;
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
        assertEquals(bluetooth.getString(R.string.transfer), button(menu, R.id.btn_scan_activate).getText().toString());
        assertEquals(bluetooth.getString(R.string.purpose), button(menu, R.id.btn_scan_cancellation).getText().toString());
        assertEquals(bluetooth.getString(R.string.b_grade), button(menu, R.id.btn_scan_transfer_of_order).getText().toString());
        assertEquals(View.VISIBLE, button(menu, R.id.btn_scan_transfer_of_order).getVisibility());
        button(menu, R.id.btn_scan_transfer_of_order).performClick();
        Activity next = Erp.next(bluetooth);
        assertTrue(next instanceof SampleStartActivity);
        assertEquals("value_activity_trun_b", next.getIntent().getStringExtra("key_activity"));
    }

    @Test
    public void inspectorAndUnknownUserGetNoFunctions() throws Exception {
        assertNull(menuFor("alice@mail.example"));
        assertNull(menuFor("nobody@mail.example"));
    }
}
