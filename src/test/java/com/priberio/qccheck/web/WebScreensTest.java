/*
 * Robolectric tests that three web-related screens load the expected content. The product web
 * screen builds from its intent extras, the sample product screen from a built-in URL, and the
 * location test screen from a simulated platform fix. get() fetches a URL over real HTTP and
 * asserts a 200 status; RangeDeactivateTest also uses it to check served pages.
 */
package com.priberio.qccheck.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.TestActivity;
import com.priberio.qccheck.ui.activity.TestWebViewActivity;
import com.priberio.qccheck.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** WebViewActivity, TestWebViewActivity and TestActivity open and show their content. */
@RunWith(AppTestRunner.class)
public class WebScreensTest {

    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The URL is the assertion message, so a failure names the page that failed.
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body throws NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    private static ShadowWebView webView(Activity activity) {
        // The cast assumes the view with this id is a platform WebView; any other class fails it.
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void webViewActivityShowsTitleAndPage() throws Exception {
        String url = "http://e1.vendor.example/wearing/web/index.html?vid=1&cid=73&tid=1&pid=55";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "Product").putExtra("web_url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("Product", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        ShadowWebView page = webView(activity);
        assertEquals(url, page.getLastLoadedUrl());
        // Robolectric's WebView renders nothing, so the content is checked by fetching the same
        // URL directly.
        assertTrue(get(url).contains("Trail Runner 2"));

        // the title bar's button walks the page history first, then closes the screen
        page.setCanGoBack(true);
        activity.findViewById(R.id.left_btn).performClick();
        // ShadowWebView only counts goBack calls. With canGoBack true, one click must go back once
        // and leave the screen open.
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        page.setCanGoBack(false);
        activity.findViewById(R.id.left_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void testWebViewActivityShowsSampleProductPage() throws Exception {
        TestWebViewActivity activity = Robolectric.buildActivity(TestWebViewActivity.class).setup().get();
        // the screen shows its own WebView in place of the layout
        WebView shown = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(shown).getLastLoadedUrl();
        // startsWith allows more query parameters after the ones checked.
        assertTrue(url, url.startsWith("http://e1.vendor.example/wearing/web/index.html?bizid=wearing&vid=1&cid=38&tid=1&pid=55"));
        assertTrue(get(url).contains("Trail Runner 2"));
    }

    @Test
    public void testActivityShowsBaiduAndGoogleLocationSideBySide() {
        // The permission is granted before setup so that the screen's location requests are
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        LocationManager platform = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.568753);
        fix.setLongitude(114.062447);
        fix.setTime(System.currentTimeMillis());
        // The simulated network fix goes to the registered listeners, and one second of idling
        // lets the reports queued on the main looper run.
        shadowOf(platform).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        activity.findViewById(R.id.btn_baidu_location).performClick();
        activity.findViewById(R.id.btn_google_location).performClick();
        // Both pairs are expected to show the same fix, with no coordinate shift between them.
        assertEquals("114.062447", text(activity, R.id.tv_baidu_longitude));
        assertEquals("22.568753", text(activity, R.id.tv_baidu_latitude));
        assertEquals("114.062447", text(activity, R.id.tv_google_longitude));
        assertEquals("22.568753", text(activity, R.id.tv_google_latitude));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
