/*
 * Drives the scan-cancellation flow from draft to submitted record. Two codes are saved as drafts
 * on the record screen. The history screen then shows them in its waiting list, with a badge that
 * tracks the waiting count. One draft is deleted by swiping, and the other is submitted with a
 * factory code and moves to the records tab. The test then opens that record's details and deletes
 * its code there. A row with the same code under another date must survive that delete.
 */
package com.priberio.qccheck.erp;

import static com.priberio.qccheck.AppTestRunner.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.db.DatabaseManager;
import com.priberio.qccheck.ui.activity.BlueToothScanRecordDetailsActivity;
import com.priberio.qccheck.ui.fragment.RecordFragment;
import com.priberio.qccheck.ui.fragment.WaitSubmitFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Drafts saved on the record screen, the history's waiting and records tabs, the record details. */
@RunWith(AppTestRunner.class)
public class HistoryTest {

    /** A row of the waiting list, made by its adapter as the list makes it. */
    private static View row(ListView list, int position) {
        // Passing null as the convert view makes the adapter build a fresh row, with its click
        // listeners bound to that position. Idling afterwards runs any work the adapter posted
        // while binding.
        View row = list.getAdapter().getView(position, null, list);
        Erp.idle();
        return row;
    }

    /**
     * Scans one code and presses the cancel button, which saves the scan as a draft. The test
     * waits until the code list is empty again, so the next call starts from an empty list.
     */
    private static void saveDraft(Activity record, String code) throws Exception {
        Erp.scan(code);
        Erp.click(record, R.id.btn_cancal);
        // The saved-toast text is the only sign on the record screen that the draft was stored.
        assertEquals(record.getString(R.string.yi_bao_cun), ShadowToast.getTextOfLatestToast());
        ListView codes = (ListView) record.findViewById(R.id.lv_code_list);
        assertTrue(waitFor(() -> codes.getAdapter().getCount() == 0));
    }

    @Test
    public void draftIsPendingThenSubmittedAndListedWithItsCodes() throws Exception {
        // Opens the cancellation function through the menu of a paired user, then starts its
        // record screen from the start screen.
        Activity start = Erp.choose(Erp.paired("dave@mail.example"), R.id.btn_scan_cancellation);
        Erp.click(start, R.id.btn_start);
        Activity record = Erp.next(start);
        // The drafts are saved in the order C38, then C10. The check below that C10 is gone after
        // deleting row 0 shows that the newest draft is listed first.
        saveDraft(record, Erp.C38);
        saveDraft(record, Erp.C10);

        // The history button sits on the start screen, not on the record screen, so the test goes
        // back to the start activity.
        Erp.click(start, R.id.btn_history);
        Activity history = Erp.next(start);
        ListView waiting = Erp.list(history, WaitSubmitFragment.class);
        ListView records = Erp.list(history, RecordFragment.class);
        TextView badge = (TextView) history.findViewById(R.id.rtv_msg_tip);
        // The badge shows the same number as the waiting list, here 2.
        assertTrue(waitFor(() -> waiting.getAdapter().getCount() == 2));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // swiped open, the newest draft is deleted
        row(waiting, 0).findViewById(R.id.btn_swipe_delete).performClick();
        // The swipe delete only asks for confirmation; the positive button of that dialog performs
        // the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Erp.idle();
        // The list count is read right after idling, but the database check waits, because the
        // delete may finish off the main thread.
        assertEquals(1, waiting.getAdapter().getCount());
        assertEquals("1", badge.getText().toString());
        DatabaseManager db = new DatabaseManager();
        assertTrue(waitFor(() -> db.queryCodeValues("select code_value from cancellation_details where code_value=?;",
                new String[] {Erp.C10}).isEmpty()));

        // long press selects the other, submit asks the factory code and sends it
        row(waiting, 0).findViewById(R.id.ll_swipe_content).performLongClick();
        Erp.idle();
        history.findViewById(R.id.btn_submit).performClick();
        Erp.idle();
        // The factory code screen is filled and its result returned through the shared helper.
        Erp.factoryCode(history, "F001");
        // Both lists are checked in one condition, so the draft has left the waiting list and
        // reached the records list at the same moment.
        assertTrue(waitFor(() -> waiting.getAdapter().getCount() == 0 && records.getAdapter().getCount() == 1));
        assertEquals(history.getString(R.string.ti_jiao_cheng_gong), ShadowToast.getTextOfLatestToast());
        // With nothing waiting, the badge becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // Checks the state the stub holds for the submitted code.
        assertEquals("20002", Erp.state(Erp.C38));

        // The click is given a row built by the adapter, because the list in this test is never
        // laid out.
        records.performItemClick(row(records, 0), 0, 0);
        Activity details = Erp.next(history);
        assertTrue(details instanceof BlueToothScanRecordDetailsActivity);
        assertEquals(history.getString(R.string.zuo_fei_ji_lu_ming_xi),
                ((TextView) details.findViewById(R.id.title_tv)).getText().toString());
        ListView codes = (ListView) details.findViewById(R.id.lv_details);
        assertTrue(waitFor(() -> codes.getAdapter().getCount() == 1));
        assertEquals(Erp.C38, codes.getAdapter().getItem(0));

        // deleting the code there leaves the same code under another record's date
        ContentValues other = new ContentValues();
        // This date differs from the one the submitted record was given, so this row belongs to
        // another record.
        other.put("date", "1500000000000");
        other.put("code_value", Erp.C38);
        db.insert("cancellation_details", other);
        // The long-press listener is called directly, with a built row, to open the delete
        // confirmation for the details row.
        codes.getOnItemLongClickListener().onItemLongClick(codes, row(codes, 0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sql = "select date from cancellation_details where code_value=?;";
        // Exactly one C38 row must remain. The next line shows it is the row with the other date,
        // so the delete was limited to the opened record's date.
        assertTrue(waitFor(() -> db.query(sql, new String[] {Erp.C38}).size() == 1));
        assertEquals("1500000000000", db.query(sql, new String[] {Erp.C38}).get(0).get("date"));
    }
}
