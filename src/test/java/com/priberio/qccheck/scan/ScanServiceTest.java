/*
 * Drives the scan screen's query and check modes by handing decoded codes straight to ScanDecoder,
 * past the licence check, and asserts what the screen starts or shows next. Each test starts from
 * a scan screen reached through the launcher, with the scan service URL pointed at StubServers and
 * the camera surface opened on a blank frame. Scans.behindGate waits until the decoder reads
 * frames, so the camera must be open before each code, and frameWithoutCode is called again after
 * the screen restarts or a dialog closes. Scans.next and Scans.waitFor pump the main looper for up
 * to 10 s.
 */
package com.priberio.qccheck.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.utils.AppContext;
import com.priberio.lib.utils.prefs.PreferenceUtil;
import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.ScanResultsActivity;
import com.priberio.qccheck.ui.activity.ScanningActivity;
import com.priberio.qccheck.xmpp.manager.product.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

/**
 * Query and check scans behind the licence gate: the scan service URL stored as the licence server stores it, and
 * each decoded code handed on where ScanDecoder hands it once the gate passes.
 */
@RunWith(AppTestRunner.class)
public class ScanServiceTest {

    /**
     * Kept so the scan screen's lifecycle can be paused, stopped and restarted while the results
     * screen is in front.
     */
    private ActivityController<ScanningActivity> visit;
    private ScanningActivity screen;

    @Before
    public void setUp() throws Exception {
        visit = Scans.scanning();
        screen = visit.get();
        // Stored after the screen is set up but before any code is handed on, so the requests of
        // these tests go to StubServers.
        PreferenceUtil.saveString(AppContext.getInstance().getContext(), "scan_service_url", StubServers.SCAN_SERVICE_URL);
        frameWithoutCode();
    }

    /** The screen's camera (re-)opened and showing a frame without a code: the SDK now holds the screen's listener. */
    private void frameWithoutCode() throws Exception {
        // Scans.field reads the private scanManager up the class chain, and Scans.open fires the
        // surface callback Robolectric never fires and returns the Camera. A null text hands the
        // camera an all-white NV21 frame.
        Scans.frame(Scans.open(Scans.field(screen, "scanManager"), screen.findViewById(R.id.capture_preview)), null, null);
    }

    @Test
    public void queryCodeOpensItsProductPage() throws Exception {
        // The marking here is "0.0.12..80...73.1.5": anti-fake 0, state 0, spacing 12 padded to
        // "12..", quality 80 padded to "80..", then cid 73 and vid 1.
        Scans.behindGate(Scans.code(Scans.TRACE, "0", "0", 12, 80, "73", "1"), ScanType.tracing);
        Intent next = Scans.next(screen);

        assertEquals(ScanResultsActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("web_url");
        // Passing url as the message prints it when the prefix differs; cid=73 and vid=1 are the
        // marking's cid and vid.
        assertTrue(url, url.startsWith("http://e1.vendor.example/wearing/web/index.html?bizid=wearing&vid=1&cid=73&tid=1&pid=55&scantype=0"));
        assertEquals("wearing", ((Product) next.getSerializableExtra("ProductObject")).companyId);
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(next.getBooleanExtra("IS_SCAN_WRONG", true));
    }

    @Test
    public void unknownCodeBringsItsError() throws Exception {
        // Cleared so a toast from earlier work cannot satisfy the wait below.
        ShadowToast.reset();
        Scans.behindGate(Scans.code(Scans.UNKNOWN, "0", "0", 12, 80, "73", "1"), ScanType.tracing);

        assertTrue(Scans.waitFor(() -> "Unknown code: it was not issued on this service".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void checkModeFetchesScanParamsThenUploads() throws Exception {
        // Check mode; codes are then handed on as ScanType.authenticIdentification.
        screen.findViewById(R.id.tbtn_check_code).performClick();
        String check = Scans.code(Scans.OTHER, "1", "0", 12, 80, "38", "1");
        Scans.behindGate(check, ScanType.authenticIdentification);
        // a code first fetches its scan parameters; a later frame's code goes on with them
        assertTrue(Scans.waitFor(() -> PreferenceUtil.getString(screen, Scans.OTHER + "scan_params_key", null) != null));
        // behindGate first waits for the decoder to read frames again, so this only runs once the
        // screen has resumed scanning after the fetch.
        Scans.behindGate(check, ScanType.authenticIdentification);
        Intent next = Scans.next(screen);

        assertEquals(ScanResultsActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("web_url");
        // cid 38 comes from the marking; the URL must also carry scantype=1 and counterfeit=0 for
        // this code in check mode.
        assertTrue(url, url.contains("&cid=38&") && url.contains("&scantype=1&counterfeit=0&"));
    }

    @Test
    public void unknownCodeInCheckModeBringsItsError() throws Exception {
        screen.findViewById(R.id.tbtn_check_code).performClick();
        ShadowToast.reset();
        Scans.behindGate(Scans.code(Scans.UNKNOWN, "1", "0", 12, 80, "38", "1"), ScanType.authenticIdentification);

        assertTrue(Scans.waitFor(() -> "Unknown code: it was not issued on this service".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void checkModeFromTheWrongResultThroughTraceCodeAndCopiesToAGenuineCode() throws Exception {
        // a check code in query mode: 10001 opens the page marked wrong, which offers the way to check mode
        Scans.behindGate(Scans.code(Scans.TRACE, "1", "0", 12, 80, "73", "1"), ScanType.tracing);
        Intent next = Scans.next(screen);
        assertTrue(next.getBooleanExtra("IS_SCAN_WRONG", false));
        // The scan screen goes to the background as it would under the results screen, so the
        // later restart and resume replay a return to it.
        visit.pause().stop();
        // Built from the very intent the scan screen started, so its web_url extra is what the
        // page loads.
        ActivityController<ScanResultsActivity> results = Robolectric.buildActivity(ScanResultsActivity.class, next).setup();
        WebView page = results.get().findViewById(R.id.webview);
        assertEquals(next.getStringExtra("web_url"), shadowOf(page).getLastLoadedUrl());
        View goToCheck = results.get().findViewById(R.id.rl_go_to_check_mode);
        // Hidden until the page reports that it has finished.
        assertEquals(View.GONE, goToCheck.getVisibility());
        // the page has loaded (Robolectric's WebView loads nothing itself)
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, goToCheck.getVisibility());
        results.get().findViewById(R.id.btn_go_to_check_big).performClick();
        assertTrue(results.get().isFinishing());
        // After the scan screen receives result code 1, it is expected to be in check mode.
        assertEquals(1, shadowOf(results.get()).getResultCode());
        // Delivered to the scan screen as the activity result for the intent that opened the
        // results screen.
        shadowOf(screen).receiveResult(next, 1, shadowOf(results.get()).getResultIntent());
        visit.restart().resume();
        assertTrue(((ToggleButton) screen.findViewById(R.id.tbtn_check_code)).isChecked());
        // The restart closed the preview, so the surface is reopened for behindGate's wait on the
        // decoder.
        frameWithoutCode();

        // a trace code in check mode: the tip counts down, then the screen is back in query mode
        Scans.behindGate(Scans.code(Scans.OTHER, "0", "0", 12, 80, "38", "1"), ScanType.authenticIdentification);
        assertTrue(Scans.waitFor(() -> screen.findViewById(R.id.rl_message_tip).getVisibility() == View.VISIBLE));
        // Advances the main looper's clock by 6.5 s so the countdown runs out.
        Scans.idle(6500);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_message_tip).getVisibility());
        assertTrue(((ToggleButton) screen.findViewById(R.id.tbtn_query)).isChecked());

        // a copy shows its dialog once (dot spacing 200 is over the service's warnDistance, 126); seen again
        // it is passed over, and the genuine code that follows is read
        screen.findViewById(R.id.tbtn_check_code).performClick();
        // With spacing 200 the marking carries "200." and then "80..", each padded to four
        // characters.
        String copy = Scans.code(Scans.COPIED, "1", "0", 200, 80, "90", "1");
        Scans.behindGate(copy, ScanType.authenticIdentification);
        assertTrue(Scans.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog copyDialog = ShadowDialog.getLatestDialog();
        // Accepting closes the dialog, as the next line checks.
        copyDialog.findViewById(R.id.code_copy_dialog_accpet_btn).performClick();
        assertFalse(copyDialog.isShowing());
        // Reopened so the decoder reads frames again after the dialog.
        frameWithoutCode();
        Scans.behindGate(copy, ScanType.authenticIdentification);
        // Gives the second sight of the copy one second to bring up a dialog or a new screen; the
        // next two checks expect neither.
        Scans.idle(1000);
        assertFalse(copyDialog.isShowing());
        // Scans.started skips intents without a component, so null means no screen of this app was
        // started.
        assertEquals(null, Scans.started(screen));
        // The same code with spacing 12 instead of 200; this time the screen reads it and opens
        // the results.
        Scans.behindGate(Scans.code(Scans.COPIED, "1", "0", 12, 80, "90", "1"), ScanType.authenticIdentification);
        next = Scans.next(screen);
        assertEquals(ScanResultsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("web_url"), next.getStringExtra("web_url").contains("&cid=90&"));
    }
}
