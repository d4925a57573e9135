/*
 * Tests ERP batches on the record screen. Each test signs a user in, pairs the Bluetooth screen,
 * chooses a function from the role menu and opens its record screen. It then scans codes through
 * Erp.scan and submits through the factory code screen. Results are checked four ways: the toast,
 * the count of listed codes, the code's state from the scan service, and rows in the local
 * database tables.
 */
package com.priberio.qccheck.erp;

import static com.priberio.qccheck.AppTestRunner.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.db.DatabaseManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Batches scanned on the record screen and submitted to the ERP. */
@RunWith(AppTestRunner.class)
public class BatchTest {

    /**
     * The record screen opened by open(), which the other helpers read.
     */
    private Activity record;

    /** The user's role menu, one of its functions, and its record screen. */
    private void open(String user, int function) throws Exception {
        // Erp.paired signs the user in and pairs the scanner; Erp.choose taps the menu button and
        // returns the function's start screen.
        Activity start = Erp.choose(Erp.paired(user), function);
        Erp.click(start, R.id.btn_start);
        // Erp.next builds whatever activity the start screen launched.
        record = Erp.next(start);
    }

    private int listed() {
        // The adapter's item count is the number of codes listed.
        return ((ListView) record.findViewById(R.id.lv_code_list)).getAdapter().getCount();
    }

    private void submit(String factoryCode) throws Exception {
        // The submit button starts FactoryCodeActivity for a result, which Erp.factoryCode answers
        // with the given code.
        Erp.click(record, R.id.btn_submit);
        Erp.factoryCode(record, factoryCode);
    }

    private List<Map<String, String>> saved(String table, String user) {
        // The table name is concatenated into the SQL, so only fixed table names are passed.
        return new DatabaseManager().query("select date from " + table + " where user_id=?;", new String[] {user});
    }

    private void assertToast(int text) throws Exception {
        // The toast follows a background request, so the check polls instead of reading it once.
        assertTrue(waitFor(() -> record.getString(text).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void activationBatchIsDeduplicatedSubmittedAndRecorded() throws Exception {
        open("dave@mail.example", R.id.btn_scan_activate);
        View repeatTip = record.findViewById(R.id.tv_ren_zheng_ma_zai_qing_dan);
        Erp.scan(Erp.C57);
        Erp.scan(Erp.C57); // the same label read again within 2 s is dropped
        assertEquals(1, listed());
        assertNotEquals(View.VISIBLE, repeatTip.getVisibility());
        // Waiting past the 2 s window makes the next read of the same label count as a repeat.
        Thread.sleep(2000);
        Erp.scan(Erp.C57); // later, it is shown as a repeat and listed once
        assertEquals(View.VISIBLE, repeatTip.getVisibility());
        Erp.scan(Erp.C58);
        // Two distinct codes, with each repeat listed once.
        assertEquals(2, listed());

        submit("F001");
        assertToast(R.string.ti_jiao_cheng_gong);
        assertEquals(0, listed());
        // "0" means active, by Erp.state's mapping.
        assertEquals("0", Erp.state(Erp.C57));
        assertEquals("0", Erp.state(Erp.C58));
        // The batch is saved asynchronously, so the check polls until one row exists for the user.
        assertTrue(waitFor(() -> saved("activate", "dave@mail.example").size() == 1));
        String date = saved("activate", "dave@mail.example").get(0).get("date");
        // One detail row per code, both sharing the batch's date.
        assertEquals(2, new DatabaseManager().queryCodeValues(
                "select code_value from activate_details where date=?;", new String[] {date}).size());
    }

    @Test
    public void cancellationBatchCancelsTheCodes() throws Exception {
        open("dave@mail.example", R.id.btn_scan_cancellation);
        Erp.scan(Erp.C56);
        submit("F002");
        assertToast(R.string.ti_jiao_cheng_gong);
        // "20002" means cancelled.
        assertEquals("20002", Erp.state(Erp.C56));
        assertTrue(waitFor(() -> saved("cancellation", "dave@mail.example").size() == 1));
    }

    @Test
    public void codesTheErpReportsInvalidStayListed() throws Exception {
        open("dave@mail.example", R.id.btn_scan_activate);
        // Already active, so the ERP rejects it.
        Erp.scan(Erp.C55); // already active
        submit("F001");
        assertToast(R.string.toast_ti_jiao_shi_bai_chong_shi);
        // The rejected code stays listed, and no batch row is saved.
        assertEquals(1, listed());
        assertEquals(0, saved("activate", "dave@mail.example").size());
    }

    @Test
    public void transferOrderIsSubmittedWithItsOrderNumber() throws Exception {
        // For this user, submitting also shows a dialog asking for an order number.
        open("bob@mail.example", R.id.btn_scan_activate);
        Erp.scan(Erp.C75);

        submit("F001");
        AlertDialog order = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(order.isShowing());
        ((TextView) order.findViewById(R.id.et_order)).setText("BO-2099-0404");
        // The first order number is unknown, so the code stays listed.
        order.findViewById(R.id.btn_submin).performClick();
        assertToast(R.string.str_brand_order_not_found);
        assertEquals(1, listed());

        // Submits again, this time with a known order number.
        submit("F001");
        ((TextView) order.findViewById(R.id.et_order)).setText("BO-2024-0001");
        order.findViewById(R.id.btn_submin).performClick();
        assertToast(R.string.ti_jiao_cheng_gong);
        assertEquals(0, listed());
        assertTrue(waitFor(() -> saved("transfer_order", "bob@mail.example").size() == 1));
    }

    @Test
    public void theListHoldsAt300Codes() throws Exception {
        open("dave@mail.example", R.id.btn_scan_activate);
        for (int i = 1; i <= 301; i++) {
            // For example, i = 1 gives 63 zeros then "1" as the code, and a payload serial of
            // "000000009" followed by "0000001".
            Erp.scan(Erp.code(String.format("%064X", i), String.format("001.073.00001.000000009%07d", i)));
        }
        // 301 codes are scanned, but the list stops at 300.
        assertEquals(300, listed());
        // The latest dialog is showing and has a btn_submin button.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_submin) != null);
    }
}
