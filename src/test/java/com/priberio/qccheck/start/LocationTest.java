package com.priberio.qccheck.start;

import static org.junit.Assert.assertEquals;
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
import com.priberio.qccheck.ui.activity.PriberioLauncherActivity;
import com.priberio.qccheck.ui.activity.ScanningActivity;
import com.priberio.qccheck.util.localmanager.LocationManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J7: the phone's location, from the launcher's start of locating to the scan upload fields. */
@RunWith(AppTestRunner.class)
public class LocationTest {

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PriberioLauncherActivity launcher = Launch.launcher(PackageManager.PERMISSION_GRANTED).get();
        LocationManager locating = LocationManager.getInstance();
        assertTrue(Launch.waitFor(() -> locating.mLocationClient != null && locating.mLocationClient.isStarted()));

        android.location.LocationManager platform = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).simulateLocation(networkFix(31.2304, 121.4737));
        assertTrue(Launch.waitFor(() -> locating.mLocation != null && locating.mLocation.latitude == 31.2304));
        assertEquals(121.4737, locating.mLocation.longitude, 1e-9);
        assertEquals(121.4737, AppGlobals.getCurrentLocation().longitude, 1e-9);

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Robolectric.buildActivity(ScanningActivity.class, Launch.next(launcher, ScanningActivity.class)).setup();
        assertEquals(31.2304, AppConfig.Metrics.latitude, 1e-9);
        assertEquals(121.4737, AppConfig.Metrics.longitude, 1e-9);
    }
}
