/*
 * Robolectric tests of the launcher screen. With permissions granted, the launcher shows the
 * version and then, after two seconds of main-looper time, starts the scan screen and finishes.
 * With permissions denied, it shows no splash and stays open. Time only moves when the main looper
 * is idled, so the delay is checked on both sides of the 2000 ms mark.
 */
package com.priberio.qccheck.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.PriberioLauncherActivity;
import com.priberio.qccheck.ui.activity.ScanningActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyTypeface;

/** The app's start, from the launcher to the scan screen. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void launcherAsksPermissionsShowsVersionAndOpensScanningAfterTwoSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        // The core service is expected to be started when the application is created, before any
        // activity exists. It is therefore the first started service left in the queue.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.sunteach.coreservice", service.getAction());

        PriberioLauncherActivity launcher = Launch.launcher(PackageManager.PERMISSION_GRANTED).get();
        // The permissions are expected in one request; containsAll lets the launcher ask for more
        // than these two.
        assertTrue(Arrays.asList(shadowOf(launcher).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)));
        TextView version = launcher.findViewById(R.id.text_version);
        assertEquals("V1.0", version.getText().toString());
        // The cast works only under the legacy graphics shadows, where a typeface's shadow records
        // the font asset path it was loaded from.
        ShadowLegacyTypeface font = (ShadowLegacyTypeface) shadowOf(version.getTypeface());
        assertEquals("fonts/impact.ttf", font.getFontDescription().getFamilyName());

        // 1900 ms leaves the launcher open, and 100 ms more reaches 2000 ms. Together they pin the
        // delay between 1.9 and 2 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
        assertFalse(launcher.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Launch.next(launcher, ScanningActivity.class);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void deniedPermissionsKeepTheLauncherWithoutSplash() {
        PriberioLauncherActivity launcher = Launch.launcher(PackageManager.PERMISSION_DENIED).get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // When permissions are denied, the version view is never added to the layout, so
        // findViewById gives null even after three seconds.
        assertNull(launcher.findViewById(R.id.text_version));
        assertFalse(launcher.isFinishing());
    }
}
