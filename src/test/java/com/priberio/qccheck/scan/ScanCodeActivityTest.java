/*
 * Tests the scan SDK's camera screen in its query, check and QR modes, plus its flash, help and
 * back controls. The web page screen and the denied-permission dialog are also covered. setUp
 * starts the SDK against the stub scan service. open grants the camera, builds the screen and gets
 * hold of its camera through the screen's scanManager field. Tests then feed frames and read which
 * activity the screen started, with which URL or text.
 */
package com.priberio.qccheck.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.priberio.decode.R;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.config.AppConfig;
import com.priberio.decode.ui.HelpActivity;
import com.priberio.decode.ui.QrcodeResultActivity;
import com.priberio.decode.ui.ScanCodeActivity;
import com.priberio.decode.ui.WebViewActivity;
import com.priberio.lib.utils.prefs.PreferenceUtil;
import com.priberio.qccheck.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

/** The scan SDK's own screen ScanCodeActivity in its three modes, its tools, WebViewActivity and ErrorDialog. */
@RunWith(AppTestRunner.class)
public class ScanCodeActivityTest {

    /**
     * Set by open(); the camera is the one the screen's scan manager opened on its preview
     * texture.
     */
    private ScanCodeActivity screen;
    private Camera camera;

    @Before
    public void setUp() {
        // the host app starts the SDK and its licence check (refused), as the launcher does
        SDKManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        // Points the SDK at the stub scan service, so the licence and code lookups reach the stub.
        PreferenceUtil.saveString(RuntimeEnvironment.getApplication(), "scan_service_url", StubServers.SCAN_SERVICE_URL);
        Scans.device();
    }

    private void open() throws Exception {
        // Granting the camera before building the screen lets it start its preview instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        camera = Scans.open(Scans.field(screen, "scanManager"), screen.findViewById(R.id.texture_camera_preview));
    }

    @Test
    public void refusedCameraShowsErrorDialogWhoseOkCloses() {
        // No permission is granted here, so the screen asks for the camera when it is set up.
        ActivityController<ScanCodeActivity> controller = Robolectric.buildActivity(ScanCodeActivity.class).setup();
        ScanCodeActivity refused = controller.get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // The test answers the request with a denial, using request code 1.
        refused.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        Scans.idle(0);

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("相机权限申请", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Scans.idle(0);
        // The dialog's OK button finishes the screen.
        assertTrue(refused.isFinishing());
    }

    @Test
    public void queryModeCodeMeetsTheRefusedLicence() throws Exception {
        open();
        // Clears earlier toasts, so a stale one cannot satisfy the wait below.
        ShadowToast.reset();
        Scans.frame(camera, Scans.code(Scans.TRACE, "0", "0", 12, 80, "73", "1"), BarcodeFormat.DATA_MATRIX);

        // The licence error toast appears, and a dialog is still showing.
        assertTrue(Scans.waitFor(() -> "授权码key信息错误".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void checkModeTraceCodeOpensItsPage() throws Exception {
        open();
        // Switches to check mode before the frames are fed.
        screen.findViewById(R.id.tbtn_check_code).performClick();
        Scans.frame(camera, null, null);
        Scans.behindGate(Scans.code(Scans.TRACE, "0", "0", 12, 80, "73", "1"), ScanType.authenticIdentification);
        Intent next = Scans.next(screen);

        // 10001, the wrong mode: this screen opens the page all the same
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("web_url");
        // cid=73 matches the "73" passed to Scans.code, and vid=1 matches its final "1".
        assertTrue(url, url.startsWith("http://e1.vendor.example/wearing/web/index.html?bizid=wearing&vid=1&cid=73&"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        // The page loads exactly the URL it was given and shows the product info title.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.string_product_info), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void qrModeVendorLinkOpensInTheSdkPage() throws Exception {
        open();
        screen.findViewById(R.id.tbtn_qr_code).performClick();
        Scans.frame(camera, "https://m.vendor-site.example/p?id=3", BarcodeFormat.QR_CODE);
        Intent next = Scans.next(screen);

        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The scanned link already has a query, so location and device details are added with &:
        // longitude, latitude, machine code, serial and machine name.
        assertEquals("https://m.vendor-site.example/p?id=3&lon=" + AppConfig.Metrics.longitude + "&lat=" + AppConfig.Metrics.latitude
                + "&model=" + AppConfig.MachineInfo.machineCode + "&imei=" + AppConfig.MachineInfo.serial
                + "&osversion=" + AppConfig.MachineInfo.machineName, next.getStringExtra("web_url"));
    }

    @Test
    public void qrModeTextWithLinkInsideShowsTheResultScreen() throws Exception {
        open();
        screen.findViewById(R.id.tbtn_qr_code).performClick();
        // The text does not start with a link, so the screen shows it raw on the result screen,
        // even though a link appears inside it.
        Scans.frame(camera, "see http://a.example", BarcodeFormat.QR_CODE);
        Intent next = Scans.next(screen);

        assertEquals(QrcodeResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("see http://a.example", next.getStringExtra("result"));
    }

    @Test
    public void torchHelpAndBack() throws Exception {
        open();
        screen.findViewById(R.id.camera_flash_btn).performClick();
        // The flash button drives both the toggle's selected state and the camera's flash mode,
        // torch on the first press and off on the second.
        assertTrue(screen.findViewById(R.id.toggleButton1).isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        screen.findViewById(R.id.camera_flash_btn).performClick();
        assertFalse(screen.findViewById(R.id.toggleButton1).isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        screen.findViewById(R.id.rl_help_press).performClick();
        assertEquals(HelpActivity.class.getName(), Scans.next(screen).getComponent().getClassName());
        // The back button finishes the screen.
        screen.findViewById(R.id.ib_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
