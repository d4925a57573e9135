package com.priberio.qccheck.scan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.decode.request.DecodeResult;
import com.priberio.qccheck.ui.activity.PriberioLauncherActivity;
import com.priberio.qccheck.ui.activity.ScanningActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Shared steps of the scan tests: the camera, frames holding codes, polling, the scan service's codes. */
final class Scans {

    /** Codes of stubs/server/data/server-data.json: vid 1 cid 73, vid 1 cid 38, vid 1 cid 90 (all active). */
    static final String TRACE = "0DD03ADF25838F401ADB0C4FBDE619DFCE74E8F6B835E5580455CFBB9D2A35850DD03ADF25838F401ADB0C4FBDE619DFCE74E8F6B835";
    static final String OTHER = "7178FE77E1275375ED6F2828A056EE28EAEAF36B2323A0C5952C69DA9ED73BBB7178FE77E1275375ED6F2828A056EE28EAEAF36B2323";
    static final String COPIED = "35CFDE17B5E43C13E74208552698EAC2447F588597990C8739AB7B653C3FEA8C35CFDE17B5E43C13E74208552698EAC2447F58859799";
    static final String UNKNOWN = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000DEAD";

    private Scans() {
    }

    /** What the native decoder reads from a code: the 108 characters, then the marking CodeParser reads. */
    static String code(String code, String antiFake, String state, int spacing, int quality, String cid, String vid) {
        return code + "." + antiFake + "." + state + "." + pad(spacing) + pad(quality) + "." + cid + "." + vid + ".5";
    }

    private static String pad(int value) {
        return (value + "....").substring(0, 4);
    }

    /** A back camera the SDK can open; Robolectric's media player told of the short scan beep. */
    static void device() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** The app from its launcher, every permission it asks for granted, past the splash: the scan screen. */
    static ActivityController<ScanningActivity> scanning() {
        device();
        PriberioLauncherActivity launcher = Robolectric.buildActivity(PriberioLauncherActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        idle(2500);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        while (next.getComponent() == null) {
            next = shadowOf(launcher).getNextStartedActivity();
        }
        return Robolectric.buildActivity(ScanningActivity.class, next).setup();
    }

    /** Makes the preview surface available (it never is under Robolectric) and returns the opened camera. */
    static Camera open(Object scanManager, TextureView preview) throws Exception {
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), preview.getWidth(), preview.getHeight());
        Object device = field(field(scanManager, "device"), "camera");
        return (Camera) field(device, "camera");
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Hands the camera's preview callback an NV21 frame of its preview size holding the code (or none). */
    static void frame(Camera camera, String text, BarcodeFormat format) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, 0, w * h, (byte) 0xff);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 0x80);
        if (text != null) {
            // modes 0/1 read the square cut from the left of the landscape frame
            int side = h * 3 / 4;
            BitMatrix m = new MultiFormatWriter().encode(text, format, side, side);
            int top = (h - m.getHeight()) / 2;
            int left = (h - m.getWidth()) / 2;
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        nv21[(top + y) * w + left + x] = 0;
                    }
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** Hands the code to the SDK right behind the licence gate, as ScanDecoder does once it passes: only while it reads frames. */
    static void behindGate(String code, ScanType type) throws Exception {
        assertTrue("the decoder reads no frames", waitFor(() -> (Boolean) field(ScanDecoder.getInstance(), "scanning")));
        DecodeResult result = new DecodeResult();
        result.setCode(code);
        result.setScanType(type);
        ScanDecoder decoder = ScanDecoder.getInstance();
        decoder.pauseScan();
        decoder.dispatchScanInfo(result);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // the system's permission screen is passed over
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    /** The next screen of this app the activity started, if any. */
    static Intent started(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
