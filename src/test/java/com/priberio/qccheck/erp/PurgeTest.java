/*
 * Checks that each start screen deletes local rows older than 60 days when it opens. One user's
 * rows are seeded into six record tables and their detail tables, each with one old and one recent
 * date. The start screen for each flow key is then opened. Finally the test checks, table by
 * table, that the old rows are gone and the recent ones kept.
 */
package com.priberio.qccheck.erp;

import static com.priberio.qccheck.AppTestRunner.waitFor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.App;
import com.priberio.qccheck.db.DatabaseManager;
import com.priberio.qccheck.sample.ui.activity.SampleStartActivity;
import com.priberio.qccheck.ui.activity.BlueToothScanActivateActivity;
import com.priberio.qccheck.ui.activity.BlueToothScanCancellationActivity;
import com.priberio.qccheck.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The three start screens purge their records older than 60 days when they open. */
@RunWith(AppTestRunner.class)
public class PurgeTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Each entry holds the record table, its detail table and the key_activity extra that makes a
     * start screen act on that pair.
     */
    private static final String[][] TABLES = {
            {"activate", "activate_details", "value_activate"},
            {"cancellation", "cancellation_details", "value_scancancellation"},
            {"transfer_order", "transfer_order_details", "value_transfer_order"},
            {"sample_order", "sample_order_details", "value_activity_sample"},
            {"trun_b_sample_order", "trun_b_order_details", "value_activity_trun_b"},
            {"trun_c_sample_order", "trun_c_order_details", "value_activity_trun_c"}};

    @Test
    public void startScreensPurgeRowsOlderThan60Days() throws Exception {
        SpUtil.putString(App.instance, "user_id", "bob@mail.example");
        long now = System.currentTimeMillis();
        // The old date is 61 days and one minute back, and the recent date is 59 days back. The
        // 60-day cutoff therefore falls between them, with about a day of margin on each side.
        String old = String.valueOf(now - 61 * DAY - 60000);
        String recent = String.valueOf(now - 59 * DAY);
        DatabaseManager db = new DatabaseManager();
        for (String[] t : TABLES) {
            for (String date : new String[] {old, recent}) {
                ContentValues row = new ContentValues();
                row.put("date", date);
                row.put("user_id", "bob@mail.example");
                db.insert(t[0], row);
                ContentValues code = new ContentValues();
                code.put("date", date);
                // The code value includes the date, so the two detail rows in a table never
                // collide.
                code.put("code_value", "code-" + date);
                db.insert(t[1], code);
            }
        }

        for (String[] t : TABLES) {
            // The activate key opens the activate screen, and the three keys beginning with
            // value_activity open the sample start screen. The cancellation and transfer-order
            // keys both open the cancellation screen.
            Class<? extends Activity> screen = t[2].equals("value_activate") ? BlueToothScanActivateActivity.class
                    : t[2].startsWith("value_activity") ? SampleStartActivity.class
                    : BlueToothScanCancellationActivity.class;
            Robolectric.buildActivity(screen, new Intent().putExtra("key_activity", t[2])).setup();
        }

        for (String[] t : TABLES) {
            for (String table : new String[] {t[0], t[1]}) {
                String sql = "select date from " + table + " where date=?;";
                // The result of waitFor is ignored here; the assertion that follows fails with the
                // table name if old rows are still there.
                waitFor(() -> db.query(sql, new String[] {old}).isEmpty());
                assertEquals(table, 0, db.query(sql, new String[] {old}).size());
                // Exactly one recent row must remain in each table, so the purge did not remove
                // too much.
                assertEquals(table, 1, db.query(sql, new String[] {recent}).size());
            }
        }
    }
}
