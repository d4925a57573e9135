/*
 * Shows the scan screen's camera real frames, with a QR code drawn into the preview, while the
 * licence server refuses, and checks what follows. A query-mode code meets the refusal as a toast
 * and a retry dialog. QR mode decodes the frame and routes the text by what it holds: a portal URL
 * goes to the results screen with device fields, any other URL goes to the browser, and plain text
 * goes to the QR result screen. The camera opened in setUp must be reopened after a retry, because
 * the screen restarts it.
 */
package com.priberio.qccheck.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.QrcodeScanResultActivity;
import com.priberio.qccheck.ui.activity.ScanResultsActivity;
import com.priberio.qccheck.ui.activity.ScanningActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Query, check and QR scans through the scan screen's camera while the licence server refuses: the gate, and QR mode, which it does not gate. */
@RunWith(AppTestRunner.class)
public class ScanningFramesTest {

    /**
     * The toast text the screen shows when the licence server refuses.
     */
    private static final String KEY_ERROR = "PRIBERIO_KEY_ERROR, Please try again!";

    private ScanningActivity screen;
    /**
     * Replaced after a retry, because the screen opens a new camera.
     */
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        screen = Scans.scanning().get();
        camera = Scans.open(Scans.field(screen, "scanManager"), screen.findViewById(R.id.capture_preview));
    }

    @Test
    public void traceCodeMeetsTheRefusedLicence() throws Exception {
        String trace = Scans.code(Scans.TRACE, "0", "0", 12, 80, "73", "1");
        ShadowToast.reset();
        // Scans.frame draws the QR code into the luma plane of an NV21 frame of the preview size
        // and hands it to the preview callback.
        Scans.frame(camera, trace, BarcodeFormat.QR_CODE);

        assertTrue(Scans.waitFor(() -> KEY_ERROR.equals(ShadowToast.getTextOfLatestToast())));
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        // The dialog's text is read from the platform's message view.
        assertEquals(screen.getString(R.string.sdk_auth_failure), ((TextView) retry.findViewById(android.R.id.message)).getText().toString());

        // Retry asks the licence server again, which refuses again: the code meets the gate again once
        // the screen has restarted the camera
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two seconds of main looper time for the retry request and the camera restart.
        Scans.idle(2000);
        assertFalse(retry.isShowing());
        ShadowToast.reset();
        camera = Scans.open(Scans.field(screen, "scanManager"), screen.findViewById(R.id.capture_preview));
        Scans.frame(camera, trace, BarcodeFormat.QR_CODE);
        assertTrue(Scans.waitFor(() -> KEY_ERROR.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void portalQrCodeOpensResultsWithDeviceFields() throws Exception {
        Intent next = qr("http://www.qc-portal.example/item?id=7");

        assertEquals(ScanResultsActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("web_url");
        // The scanned URL's query string is kept, and the device fields are appended after it with
        // "&".
        assertTrue(url, url.startsWith("http://www.qc-portal.example/item?id=7&lon="));
        assertTrue(url, url.contains("&model=" + Build.MODEL + "&imei="));
        assertTrue(url, url.endsWith("&osversion=" + Build.VERSION.RELEASE));
    }

    @Test
    public void otherUrlGoesToTheBrowser() throws Exception {
        Intent next = qr("https://shop.example.org/a?b=1");

        // An ACTION_VIEW intent carrying the scanned URL as its data.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("https://shop.example.org/a?b=1"), next.getData());
    }

    @Test
    public void plainTextShowsTheQrResultScreen() throws Exception {
        Intent next = qr("LOT 2024-117 / 40 cases");

        assertEquals(QrcodeScanResultActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent to check that the text reaches its result view.
        QrcodeScanResultActivity shown = Robolectric.buildActivity(QrcodeScanResultActivity.class, next).setup().get();
        assertEquals("LOT 2024-117 / 40 cases", ((TextView) shown.findViewById(R.id.result)).getText().toString());
    }

    /** Picks QR mode on the screen and shows the camera a QR code holding the text; returns what the screen opened. */
    private Intent qr(String text) throws Exception {
        screen.findViewById(R.id.tbtn_qr_code).performClick();
        Scans.frame(camera, text, BarcodeFormat.QR_CODE);
        // Scans.next skips the system's permission screen and waits up to 10 s.
        return Scans.next(screen);
    }
}
