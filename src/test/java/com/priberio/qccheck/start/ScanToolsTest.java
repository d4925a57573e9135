/*
 * Robolectric tests of the scan screen's tool buttons. Each test opens the scan screen through
 * Launch.toScanning(), clicks a control, then checks what follows: a popup, a started activity, a
 * stored setting or the camera state. Popups are read through latestPopup(), so a popup must be
 * read right after the click that showed it. The tests also share static state with the app: the
 * SettingManager singleton and AppGlobals.autoLogin.
 */
package com.priberio.qccheck.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.ui.activity.BlueToothActivity;
import com.priberio.qccheck.ui.activity.HelpActivity;
import com.priberio.qccheck.ui.activity.PersonalActivity;
import com.priberio.qccheck.ui.activity.ScanningActivity;
import com.priberio.qccheck.util.settingManager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowBuild;

/** The scan screen's tools. */
@RunWith(AppTestRunner.class)
public class ScanToolsTest {

    /**
     * Gives only the popup shown most recently by the application; an earlier popup that is still
     * open cannot be reached this way.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void focusTimePickerStoresTheChosenTime() {
        ScanningActivity scan = Launch.toScanning().get();
        scan.findViewById(R.id.rl_focus_time_press).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        SeekBar bar = popup.getContentView().findViewById(R.id.sb_focus_time);
        // On Android, setProgress reports only a progress change. The stop-tracking callback is
        // called by hand, as a finished drag would call it, and the stored focus time is read
        // after that callback.
        bar.setProgress(3);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Progress 3 is expected to store 1300. The delta of 1 is needed because the comparison
        // runs on doubles.
        assertEquals(1300, SettingManager.getInstance().getFocusTimeData(), 1);
    }

    @Test
    public void helpOpensTheHelpPage() {
        ScanningActivity scan = Launch.toScanning().get();
        scan.findViewById(R.id.rl_help_press).performClick();
        // The help screen is built from the intent returned by Launch.next, so it is set up from
        // the same intent the click started.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, Launch.next(scan, HelpActivity.class))
                .setup().get();
        // Robolectric's WebView renders nothing, so only the URL that the help screen asked to
        // load is checked.
        WebView page = help.findViewById(R.id.webview);
        assertEquals("http://f.vendor.example:88/help/index.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void moreMenuOpensPersonalAndBluetoothScreens() {
        ScanningActivity scan = Launch.toScanning().get();
        scan.findViewById(R.id.personal_btn).performClick();
        View menu = latestPopup().getContentView();
        menu.findViewById(R.id.ll_show_personal).performClick();
        // Launch.next is called for the started personal screen, and its result is not kept.
        Launch.next(scan, PersonalActivity.class);

        // The menu is opened a second time after the personal screen started, and its content is
        // read again from the newest popup instead of reusing the earlier view.
        scan.findViewById(R.id.personal_btn).performClick();
        menu = latestPopup().getContentView();
        // In the freshly opened menu the Bluetooth item starts hidden. It becomes visible only
        // after the services item is clicked, which is why the services item is clicked first.
        assertEquals(View.GONE, menu.findViewById(R.id.ll_connect_blue_tooth).getVisibility());
        menu.findViewById(R.id.ll_show_services).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_connect_blue_tooth).getVisibility());
        menu.findViewById(R.id.ll_connect_blue_tooth).performClick();
        Launch.next(scan, BlueToothActivity.class);
    }

    @Test
    public void lightButtonSwitchesTheTorch() {
        // Robolectric has no camera info by default, so a back camera is registered at id 0 before
        // the screen opens.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ScanningActivity scan = Launch.toScanning().get();
        TextureView preview = scan.findViewById(R.id.capture_preview);
        // Robolectric never provides a surface to the TextureView. The test therefore calls the
        // listener itself with a 720 x 1280 surface; without this call the screen would have no
        // camera to set the torch on.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        View light = scan.findViewById(R.id.rl_light_press);

        light.performClick();
        assertTrue(light.isSelected());
        // The flash mode is read back from camera 0, which the screen is expected to have
        // configured.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).getParameters().getFlashMode());
        light.performClick();
        assertFalse(light.isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open(0).getParameters().getFlashMode());
    }

    @Test
    public void modelListedIncompatibleShowsTheIncompatibleView() {
        // The model is set before launch because the compatibility check runs as the screen
        // starts. This model is expected to be on the incompatible list.
        ShadowBuild.setModel("GT-I9000");
        ScanningActivity scan = Launch.toScanning().get();
        View incompatible = scan.findViewById(R.id.ll_inconpatible_view);
        // The view does not turn visible at once after launch, so Launch.waitFor is used instead
        // of a single check.
        assertTrue(Launch.waitFor(() -> incompatible.getVisibility() == View.VISIBLE));
        assertFalse(AppGlobals.autoLogin);
        scan.findViewById(R.id.btn_close_incompatible_view).performClick();
        assertEquals(View.GONE, incompatible.getVisibility());
    }

    @Test
    public void compatibleModelKeepsScanning() {
        // autoLogin is static and an earlier test may have left it true. It is reset first so that
        // the wait below proves the screen set it.
        AppGlobals.autoLogin = false;
        ScanningActivity scan = Launch.toScanning().get();
        assertTrue(Launch.waitFor(() -> AppGlobals.autoLogin));
        assertEquals(View.GONE, scan.findViewById(R.id.ll_inconpatible_view).getVisibility());
    }
}
