/*
 * Follows a network location fix from the platform's location manager into the app. The launcher
 * starts locating, the tracker takes the fix, and the app's location manager and AppGlobals return
 * it. The scan screen then writes it into AppConfig.Metrics. A second fix must replace the first
 * along the same path.
 */
package com.priberio.qccheck.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import com.priberio.decode.config.AppConfig;
import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.location.LocationTracker;
import com.priberio.qccheck.ui.activity.PriberioLauncherActivity;
import com.priberio.qccheck.ui.activity.ScanningActivity;
import com.priberio.qccheck.util.localmanager.LocationManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone's location, from the launcher's start of locating through the tracker to the scan upload fields. */
@RunWith(AppTestRunner.class)
public class LocationTest {

    /**
     * A network-provider fix at the given coordinates, with 30 m accuracy, stamped with the
     * current time.
     */
    private static Location networkFix(double lat, double lon) {
        Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void networkFixReachesGlobalsAndScanUploadFields() {
        // Granted before the launcher starts, so location permission is already held when it
        // begins locating.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PriberioLauncherActivity launcher = Launch.launcher(PackageManager.PERMISSION_GRANTED).get();
        LocationManager locating = LocationManager.getInstance();
        // Launch.waitFor pumps the main looper in 100 ms steps for up to 10 s.
        assertTrue(Launch.waitFor(() -> locating.mLocationClient != null && locating.mLocationClient.isStarted()));

        android.location.LocationManager platform = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // the tracker's client connects on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's shadow delivers the fix to the listeners registered with the platform
        // manager.
        shadowOf(platform).simulateLocation(networkFix(31.2304, 121.4737));
        LocationTracker tracker = LocationTracker.getInstance();
        // The exact double comparison expects the latitude to arrive unchanged.
        assertTrue(Launch.waitFor(() -> tracker.getLocation().latitude == 31.2304));
        // outside zh-CN the tracker's fix is the one used
        assertSame(tracker.getLocation(), locating.getLocation());
        // AppGlobals reports the same fix, within 1e-9.
        assertEquals(121.4737, AppGlobals.getCurrentLocation().longitude, 1e-9);

        // a later fix replaces the first
        shadowOf(platform).simulateLocation(networkFix(48.8566, 2.3522));
        assertTrue(Launch.waitFor(() -> tracker.getLocation().latitude == 48.8566));
        // Two seconds past the splash, so the launcher has started the scan screen.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // Launch.next asserts that the started screen is ScanningActivity.
        Robolectric.buildActivity(ScanningActivity.class, Launch.next(launcher, ScanningActivity.class)).setup();
        // Setting up the scan screen must copy the latest fix, not the first, into the upload
        // fields.
        assertEquals(48.8566, AppConfig.Metrics.latitude, 1e-9);
        assertEquals(2.3522, AppConfig.Metrics.longitude, 1e-9);
    }
}
