package com.priberio.qccheck.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.priberio.qccheck.ui.activity.PriberioLauncherActivity;
import com.priberio.qccheck.ui.activity.ScanningActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Runs the app from its launcher as a user does, for the start-area tests. */
final class Launch {

    private Launch() {
    }

    /** Opens the launcher, answers its permission request with the given result for every permission. */
    static ActivityController<PriberioLauncherActivity> launcher(int answer) {
        // Robolectric's media player plays only clips it is told of: the scan beep is a short one
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ActivityController<PriberioLauncherActivity> controller =
                Robolectric.buildActivity(PriberioLauncherActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return controller;
    }

    /** Launcher, permissions granted, past the splash: the scan screen it opens. */
    static ActivityController<ScanningActivity> toScanning() {
        PriberioLauncherActivity launcher = launcher(PackageManager.PERMISSION_GRANTED).get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return Robolectric.buildActivity(ScanningActivity.class, next(launcher, ScanningActivity.class)).setup();
    }

    /** The next activity the given one started, which must be of the given class. */
    static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            // the system's permission screen the request opened
            next = shadowOf(from).getNextStartedActivity();
        }
        assertTrue("nothing started from " + from.getClass().getSimpleName(), next != null);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Lets background work (a quick request to the stand-ins) finish: about 2 s. */
    static void settle() {
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
