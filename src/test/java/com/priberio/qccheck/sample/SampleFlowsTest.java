/*
 * Runs the purpose, B grade and C grade sample flows end to end. Each test opens the scan screen
 * for one key and scans codes with known pids. It then submits with a factory code and finds the
 * record the stub server stored by pid. For B grade, a brand order number is needed, and an
 * unknown one is refused. Each test also checks that the user's local record table gained a row.
 */
package com.priberio.qccheck.sample;

import static com.priberio.qccheck.sample.Samples.BOB;
import static com.priberio.qccheck.sample.Samples.code;
import static com.priberio.qccheck.sample.Samples.count;
import static com.priberio.qccheck.sample.Samples.storedWith;
import static com.priberio.qccheck.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.db.DatabaseManager;
import com.priberio.qccheck.sample.ui.activity.SampleBLScanActivity;
import com.priberio.qccheck.sample.ui.activity.SampleStartActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

/** The purpose, B grade and C grade sample flows. */
@RunWith(AppTestRunner.class)
public class SampleFlowsTest {

    /** Opens the scan screen of the flow and scans the codes into its list. */
    private static SampleBLScanActivity scanned(String key, String... codes) throws Exception {
        // Logs in, pairs the scanner, opens the start screen for this key and moves on to its scan
        // screen. The codes are then scanned one by one, and the list must hold one entry per
        // code.
        SampleStartActivity start = Samples.start(key);
        SampleBLScanActivity scan = Samples.open(start, R.id.btn_start, SampleBLScanActivity.class);
        Samples.scan(codes);
        assertEquals(codes.length, count((ListView) scan.findViewById(R.id.lv_code_list)));
        return scan;
    }

    @Test
    public void purposeSampleIsStoredWithTheChosenGoal() throws Exception {
        // A baseline count, since rows may already exist in the table; the test expects exactly
        // one more row afterwards.
        int before = rows("sample_order");
        SampleBLScanActivity scan = scanned("value_activity_sample", code(1), code(2));
        // Ten tenths, so one second of settling.
        Samples.settle(10); // the goals the screen asked the ERP for on opening

        Samples.factoryCode(scan, scan.findViewById(R.id.btn_submit), "F001");
        Samples.chooseGoal("Trade fair sample");

        // code(1) carries pid 1, so the stored record is looked up by "1".
        assertTrue(waitFor(() -> storedWith(StubServers.sampleRecords(), "1") != null));
        Map<String, Object> rec = storedWith(StubServers.sampleRecords(), "1");
        assertEquals(BOB, rec.get("operator"));
        // The goal chosen above is stored as type number "2".
        assertEquals("2", rec.get("typeNum"));
        assertEquals("NORMAL", rec.get("cgrade"));
        assertEquals("F001", rec.get("factoryCode"));
        // Two scanned codes give two pid ranges in the record.
        assertEquals(2, ((List<?>) rec.get("pidList")).size());
        // Both pids are found in the same stored record, so the codes went up together.
        assertEquals(rec, storedWith(StubServers.sampleRecords(), "2"));
        assertTrue(waitFor(() -> count((ListView) scan.findViewById(R.id.lv_code_list)) == 0));
        assertEquals(scan.getString(R.string.ti_jiao_cheng_gong), ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> rows("sample_order") == before + 1));
    }

    @Test
    public void bGradeTransferNeedsAKnownBrandOrder() throws Exception {
        int before = rows("trun_b_sample_order");
        SampleBLScanActivity scan = scanned("value_activity_trun_b", code(3));

        Samples.factoryCode(scan, scan.findViewById(R.id.btn_submit), "F002");
        // The factory code result opens the brand order dialog, which is the latest dialog at this
        // point.
        AlertDialog order = ShadowAlertDialog.getLatestAlertDialog();
        TextView orderNumber = (TextView) order.findViewById(R.id.et_order);
        orderNumber.setText("BO-2024-0404");
        Samples.click(order.findViewById(R.id.btn_submin));

        String notFound = scan.getString(R.string.str_brand_order_not_found);
        assertTrue(waitFor(() -> notFound.equals(ShadowToast.getTextOfLatestToast())));
        // A refused number clears the field and keeps the scanned code, and nothing is stored for
        // pid 3.
        assertEquals("", orderNumber.getText().toString());
        assertEquals(1, count((ListView) scan.findViewById(R.id.lv_code_list)));
        assertNull(storedWith(StubServers.transferRecords(), "3"));

        Samples.factoryCode(scan, scan.findViewById(R.id.btn_submit), "F002");
        // The test types into the dialog it fetched before, so it relies on the screen showing
        // that same dialog again.
        orderNumber.setText("BO-2024-0002");
        Samples.click(order.findViewById(R.id.btn_submin));

        assertTrue(waitFor(() -> storedWith(StubServers.transferRecords(), "3") != null));
        Map<String, Object> rec = storedWith(StubServers.transferRecords(), "3");
        assertEquals("BO-2024-0002", rec.get("brandOrderInto"));
        assertEquals("BGRADE", rec.get("transferType"));
        assertEquals("F002", rec.get("factoryCode"));
        assertEquals(BOB, rec.get("operator"));
        assertTrue(waitFor(() -> count((ListView) scan.findViewById(R.id.lv_code_list)) == 0));
        assertTrue(waitFor(() -> rows("trun_b_sample_order") == before + 1));
    }

    @Test
    public void cGradeSampleIsStoredWithoutAGoal() throws Exception {
        int before = rows("trun_c_sample_order");
        SampleBLScanActivity scan = scanned("value_activity_trun_c", code(4));

        // C grade goes straight to upload after the factory code, with no goal chooser. That is
        // why typeNum is null below.
        Samples.factoryCode(scan, scan.findViewById(R.id.btn_submit), "F001");

        assertTrue(waitFor(() -> storedWith(StubServers.sampleRecords(), "4") != null));
        Map<String, Object> rec = storedWith(StubServers.sampleRecords(), "4");
        assertEquals("CGRADE", rec.get("cgrade"));
        assertNull(rec.get("typeNum"));
        assertEquals("F001", rec.get("factoryCode"));
        assertEquals(BOB, rec.get("operator"));
        assertTrue(waitFor(() -> rows("trun_c_sample_order") == before + 1));
    }

    /** The rows bob has in a local record table. */
    static int rows(String table) {
        // The table name is joined into the SQL text, and only the user id is bound as a
        // parameter.
        return new DatabaseManager().query("select date from " + table + " where user_id =?;", new String[]{BOB}).size();
    }
}
