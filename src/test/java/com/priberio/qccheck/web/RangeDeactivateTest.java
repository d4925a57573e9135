/*
 * Robolectric tests of the range deactivation page. open() binds a created BluetoothLeService to
 * the activity and reports a finished page load so the bridge injects itself. It then takes the
 * bridge's native interface and connects and unlocks a simulated scanner. The tests call handlers
 * as the page would through call(), which idles the main looper and returns the last script
 * evaluated into the page. Scans go through scan(), which gives the service's notifications time
 * to reach the page. Where answers depend on AppGlobals state, a test sets that state before
 * open().
 */
package com.priberio.qccheck.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dc.bridgewebviewlibray.jsbridge.BridgeWebView;
import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.bluetooth.BluetoothLeService;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.ui.activity.BlueToothUnusalActivity;
import com.priberio.qccheck.ui.activity.RangeDeactivateCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import stubs.scanner.BleScanner;

/**
 * The range deactivation page in RangeDeactivateCodeActivity. Robolectric runs no JavaScript,
 * so the test plays the page's side through the bridge's native interface, as the page's script
 * does, and reads what Java evaluates back into the page.
 */
@RunWith(AppTestRunner.class)
public class RangeDeactivateTest {
    // codes of server-data.json: qcc code, then the payload (vid 1, cid 73, tid 1, pid 56 / 57)
    private static final String CODE = "1AEE587FDC82573FB68B63BB10DE0D2AEED397EE5D4FBF04C354A9901150DD2A"
            + "1AEE587FDC82573FB68B63BB10DE0D2AEED397EE5D4F";
    /**
     * In the pushed JSON, vid and cid keep their written form ("001", "073"), while tid and pid
     * are trimmed to "1" and "56"; the first test asserts exactly this.
     */
    private static final String PAYLOAD = "001.073.00001.0000000010000056.0.0.00120040.73.1.30.0000000000";
    private static final String OTHER_CODE = "19129C4A695E4B4907946C44B31CE917748E5D49A90B3C15F0116F5B446B70D6"
            + "19129C4A695E4B4907946C44B31CE917748E5D49A90B";
    /**
     * Differs from PAYLOAD only in the pid field.
     */
    private static final String OTHER_PAYLOAD = "001.073.00001.0000000010000057.0.0.00120040.73.1.30.0000000000";

    private BluetoothLeService service;
    private RangeDeactivateCodeActivity activity;
    private ShadowWebView page;
    private BridgeWebView.NativeInterface js;
    private BleScanner scanner;

    private void open() throws Exception {
        // binding gives the activity the service's binder, as Android does
        Application app = RuntimeEnvironment.getApplication();
        // The binder must be registered before the activity's setup, because the activity binds
        // during setup and must receive this very service instance.
        service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
        ActivityController<RangeDeactivateCodeActivity> controller =
                Robolectric.buildActivity(RangeDeactivateCodeActivity.class).setup();
        activity = controller.get();
        BridgeWebView bwv = (BridgeWebView) activity.findViewById(R.id.webview);
        // without the X5 core the X5 WebView wraps a system WebView
        WebView view = (WebView) bwv.getView();
        page = shadowOf(view);
        // the engine's report of the loaded page
        page.getWebViewClient().onPageStarted(view, page.getLastLoadedUrl(), null);
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        // Idling runs the work posted by onPageFinished, after which the bridge's ready script
        // should be the last one evaluated.
        idle();
        assertTrue(page.getLastEvaluatedJavascript().contains("WebViewJavascriptBridgeReady"));
        // The interface is looked up by the bridge's registered name; null would mean the bridge
        // never added it to the WebView.
        js = (BridgeWebView.NativeInterface) page.getJavascriptInterface(BridgeWebView.NATIVE_NAME);
        assertNotNull(js);

        // the scanner paired earlier on the Bluetooth screen: link up, password accepted
        scanner = new BleScanner("00:11:22:33:44:28", "QCC-W28", "2468", "3.9");
        scanner.powerOn();
        // Each step is followed by a one-second idle so the link and the password write are
        // handled before the next step. The password written matches the one the scanner was
        // created with, so the scanner unlocks.
        service.connect("00:11:22:33:44:28");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        service.WriteValue("{password:2468}");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(scanner.isUnlocked());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's WebViewJavascriptBridge.callHandler(name, data, callback). */
    private String call(String handler, String callbackId) {
        // Every handler receives empty data. The callback id comes back inside the _response
        // script, which is how an answer is matched to its call.
        js.callNative(handler, "", callbackId);
        idle();
        return page.getLastEvaluatedJavascript();
    }

    /** The scanner reads a code; BluetoothLeService broadcasts its notifications. */
    private void scan(String text) {
        scanner.scan(text);
        // One second of main-looper time lets the service's broadcast reach the activity and be
        // pushed into the page.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void pageGetsUserAndLanguageShowsScannedCodeAndExitCloses() throws Exception {
        AppGlobals.isOnline = true; // signed in, as LoginActivity and ScanningActivity set it
        AppGlobals.xmppUserId = "alice@mail.example";
        open();

        String url = page.getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://client.vendor.example/")
                && url.endsWith("/app/cancellationCode/index.html"));
        // The page is fetched over HTTP to check that it names every handler the test plays. This
        // keeps the handler names in step with the served page.
        String html = WebScreensTest.get(url);
        for (String handler : new String[] {"getUserId", "getLanguage", "error", "existApplet", "syncBluethoodScanResult"}) {
            assertTrue(handler, html.contains("\"" + handler + "\""));
        }

        // The answer is a JSON string escaped a second time inside a JavaScript string literal,
        // which is why the escapes are doubled.
        assertEquals("WebViewJavascriptBridge._response(\"id1\",\"{\\\"userid\\\":\\\"alice@mail.example\\\"}\");",
                call("getUserId", "id1"));
        assertEquals("WebViewJavascriptBridge._response(\"id2\",\"{\\\"lan\\\":\\\"en\\\"}\");",
                call("getLanguage", "id2"));

        scan(CODE + "," + PAYLOAD);
        String pushed = page.getLastEvaluatedJavascript();
        assertTrue(pushed, pushed.startsWith("WebViewJavascriptBridge._call(\"syncBluethoodScanResult\",\"{"));
        assertTrue(pushed, pushed.contains("\\\"qccCode\\\":\\\"" + CODE + "\\\""));
        assertTrue(pushed, pushed.contains("\\\"vid\\\":\\\"001\\\",\\\"cid\\\":\\\"073\\\",\\\"tid\\\":\\\"1\\\","
                + "\\\"pid\\\":\\\"56\\\",\\\"tpid\\\":\\\"0000000010000056\\\""));

        // existApplet takes an empty callback id, and its effect is checked on the activity
        // instead of in the page.
        call("existApplet", "");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedOutUserIdIsMinusOne() throws Exception {
        AppGlobals.isOnline = false;
        AppGlobals.xmppUserId = "";
        open();
        assertEquals("WebViewJavascriptBridge._response(\"u\",\"{\\\"userid\\\":\\\"-1\\\"}\");", call("getUserId", "u"));
    }

    @Test
    public void sameCodeWithinTwoSecondsAndShortResultsAreNotPushed() throws Exception {
        open();
        scan(OTHER_CODE + "," + OTHER_PAYLOAD);
        assertTrue(page.getLastEvaluatedJavascript().contains(OTHER_CODE));

        // A known answer is evaluated as a marker, so a scan that pushes nothing leaves the marker
        // as the last script.
        String mark = call("getLanguage", "mark");
        // The same text is sent about one second after the first scan, which falls inside the 2 s
        // window.
        scan(OTHER_CODE + "," + OTHER_PAYLOAD);
        assertEquals("a repeat within 2 s is dropped", mark, page.getLastEvaluatedJavascript());
        // The cut text is 90 + 1 + 62 = 153 characters, against 108 + 1 + 62 = 171 for the full
        // one. Because it differs from the previous text, the repeat rule does not apply, so only
        // its length can keep it from the page.
        scan(OTHER_CODE.substring(0, 90) + "," + OTHER_PAYLOAD);
        assertEquals("a result under 163 characters is dropped", mark, page.getLastEvaluatedJavascript());
    }

    @Test
    public void lostScannerLinkOpensUnusualScreen() throws Exception {
        open();
        // The link is dropped from the scanner's side; the service's report reaches the activity
        // only after idling.
        scanner.loseLink();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlueToothUnusalActivity.class.getName(), next.getComponent().getClassName());
    }
}
