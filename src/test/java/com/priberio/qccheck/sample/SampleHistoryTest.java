/*
 * Covers the sample history screen. Two codes, pids 5 and 6, are saved as drafts on the scan
 * screen. The history's waiting list and badge must then show 2. Submitting with nothing selected
 * is refused with a toast and opens no screen. Both drafts are then selected and sent in one
 * upload with a factory code and a goal. The drafts reappear as two records, and the record
 * details list codes that were sent.
 */
package com.priberio.qccheck.sample;

import static com.priberio.qccheck.sample.Samples.BOB;
import static com.priberio.qccheck.sample.Samples.click;
import static com.priberio.qccheck.sample.Samples.code;
import static com.priberio.qccheck.sample.Samples.count;
import static com.priberio.qccheck.sample.Samples.storedWith;
import static com.priberio.qccheck.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.sample.ui.activity.HistoryActivity;
import com.priberio.qccheck.sample.ui.activity.SampleBLScanActivity;
import com.priberio.qccheck.sample.ui.activity.SampleBLScanRecordDetailsActivity;
import com.priberio.qccheck.sample.ui.activity.SampleStartActivity;
import com.priberio.qccheck.sample.ui.fragment.RecordFragment;
import com.priberio.qccheck.sample.ui.fragment.WaitSubmitFragment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

/** Drafts saved on the scan screen, resubmitted from the sample history, the badge and the record details. */
@RunWith(AppTestRunner.class)
public class SampleHistoryTest {

    @Test
    public void draftsAreCountedResubmittedTogetherAndOpenAsRecords() throws Exception {
        SampleStartActivity start = Samples.start("value_activity_sample");
        SampleBLScanActivity scan = Samples.open(start, R.id.btn_start, SampleBLScanActivity.class);
        ListView scanned = (ListView) scan.findViewById(R.id.lv_code_list);
        // Each draft is saved on its own and must empty the list before the next scan.
        for (int pid : new int[]{5, 6}) {
            Samples.scan(code(pid));
            click(scan.findViewById(R.id.btn_cancal)); // saved as a draft
            assertTrue(waitFor(() -> count(scanned) == 0));
        }

        HistoryActivity history = Samples.open(start, R.id.btn_history, HistoryActivity.class);
        // The lists live in fragments, so their views are found through each fragment's root view.
        WaitSubmitFragment waiting = fragment(history, WaitSubmitFragment.class);
        ListView drafts = (ListView) waiting.getView().findViewById(R.id.lv_content);
        TextView badge = (TextView) history.findViewById(R.id.rtv_msg_tip);
        assertTrue(waitFor(() -> count(drafts) == 2));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // submitting asks for a selection first
        View submit = waiting.getView().findViewById(R.id.btn_submit);
        click(submit);
        assertEquals("请选择再提交", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the factory code screen was not opened.
        assertNull(shadowOf(history).getNextStartedActivity());

        // a long press selects the first draft, the tick the second
        row(drafts, 0).findViewById(R.id.ll_swipe_content).performLongClick();
        click(row(drafts, 1).findViewById(R.id.cb_swipe_select));
        // The submit button belongs to the fragment, but the factory code screen is started from
        // the history activity, so the result goes back there.
        Samples.factoryCode(history, submit, "F002");
        Samples.chooseGoal("Photo shoot sample");

        assertTrue(waitFor(() -> storedWith(StubServers.sampleRecords(), "5") != null));
        Map<String, Object> rec = storedWith(StubServers.sampleRecords(), "5");
        // Both pids map to the same stored record, so the two drafts were sent as one upload.
        assertEquals(rec, storedWith(StubServers.sampleRecords(), "6"));
        assertEquals("3", rec.get("typeNum"));
        assertEquals("NORMAL", rec.get("cgrade"));
        assertEquals("F002", rec.get("factoryCode"));
        assertEquals(BOB, rec.get("operator"));
        assertTrue(waitFor(() -> count(drafts) == 0));
        // The badge hides once the waiting list is empty.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // the sent drafts are records now, and a record opens its codes
        ListView records = (ListView) fragment(history, RecordFragment.class).getView().findViewById(R.id.lv_content);
        // The two drafts show up as two separate records.
        assertTrue(waitFor(() -> count(records) == 2));
        records.performItemClick(row(records, 0), 0, 0);
        // The started intent is captured and the details screen is built from it by hand, since
        // nothing launches it in this test.
        Intent details = shadowOf(history).getNextStartedActivity();
        assertEquals(SampleBLScanRecordDetailsActivity.class.getName(), details.getComponent().getClassName());
        SampleBLScanRecordDetailsActivity screen =
                Robolectric.buildActivity(SampleBLScanRecordDetailsActivity.class, details).setup().get();
        ListView codes = (ListView) screen.findViewById(R.id.lv_details);
        assertTrue(waitFor(() -> count(codes) > 0));
        List<String> sent = Arrays.asList(code(5), code(6));
        // The record opened may be either draft, so each code listed only has to be one of the two
        // sent.
        for (int i = 0; i < count(codes); i++) {
            assertTrue(sent.contains(codes.getAdapter().getItem(i)));
        }
    }

    /**
     * Returns the first attached fragment of the type, and throws AssertionError when there is
     * none.
     */
    private static <T extends Fragment> T fragment(HistoryActivity history, Class<T> type) {
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row on screen at this position. */
    private static View row(ListView list, int position) {
        // Idles first so the list lays out its children. The result is the real on-screen child,
        // so clicks reach the views the list itself holds; it is null if the position is not on
        // screen.
        Samples.idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
