/*
 * Drives the about flow under Robolectric. It sets up the launcher and answers its permission
 * request as granted, then opens the about page from the personal page, checks the version text
 * and follows the privacy link. A long press on the logo opens a dialog whose entries change the
 * static server addresses. The test then checks the resulting base URLs and the emptied
 * scan-service preference, and the @After method resets both addresses for later tests in the same
 * process.
 */
package com.priberio.qccheck.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.priberio.lib.net.config.NetConfig;
import com.priberio.lib.utils.prefs.PreferenceUtil;
import com.priberio.net.endpoints.ServerUrls;
import com.priberio.qccheck.App;
import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.AboutActivity;
import com.priberio.qccheck.ui.activity.AboutPrivacyActivity;
import com.priberio.qccheck.ui.activity.PersonalActivity;
import com.priberio.qccheck.ui.activity.PriberioLauncherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServers;

/** The about page (version, privacy page) and its hidden server switch. */
@RunWith(AppTestRunner.class)
public class AboutTest {

    /**
     * Runs after every test, even a failed one, because ServerUrls and NetConfig keep their values
     * in static fields.
     */
    @After
    public void restoreServers() {
        // the switch changes process-wide addresses: put the app's own back for the other tests
        ServerUrls.setBaseUrl("http://client.vendor.example/client/");
        NetConfig.baseUrl = "http://production.example/";
    }

    @Test
    public void aboutShowsVersionAndSwitchesServers() throws Exception {
        // the app's start: the launcher reads the version and starts the scan SDK
        ActivityController<PriberioLauncherActivity> launcher =
                Robolectric.buildActivity(PriberioLauncherActivity.class, new Intent()).setup();
        // The launcher requests permissions during setup. Granting them through the shadow and
        // then passing an array of zeros, which is PERMISSION_GRANTED, mimics a user accepting.
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher.get()).getLastRequestedPermission();
        shadowOf(App.instance).grantPermissions(asked.requestedPermissions);
        launcher.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        // Screens opened later use this stored scan service address; the final assertion checks
        // that the switch empties it.
        PreferenceUtil.saveString(App.instance, "scan_service_url", StubServers.SCAN_SERVICE_URL);

        PersonalActivity personal = Accounts.start(PersonalActivity.class, new Intent());
        Accounts.click(personal, R.id.rl_about_view);
        // The about activity is built from the intent the click started, so it gets whatever
        // extras the personal page added.
        AboutActivity about = Accounts.start(AboutActivity.class, shadowOf(personal).getNextStartedActivity());
        String version = App.instance.getPackageManager().getPackageInfo(App.instance.getPackageName(), 0).versionName;
        // The page shows the manifest's versionName with a "V" prefix.
        assertEquals("V" + version, ((TextView) about.findViewById(R.id.text_version_about)).getText().toString());

        Accounts.click(about, R.id.tv_goto_privacy);
        Intent privacy = shadowOf(about).getNextStartedActivity();
        // Only the target class is checked here; the next line starts the privacy activity to show
        // that it sets up without errors.
        assertEquals(AboutPrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        Accounts.start(AboutPrivacyActivity.class, privacy);

        // long press on the logo: "1" is the test scan server, the second field the ERP address
        about.findViewById(R.id.image_qcheck_logo).performLongClick();
        // Returns the dialog the long press just showed; its fields are then found by id.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.et_scan_server_address)).setText("1");
        ((TextView) dialog.findViewById(R.id.et_erp_project_address)).setText("test.vendor.example:8080/app");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted main-looper work, so anything the positive button queued has finished before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The typed address gets a scheme and a trailing slash, and the "1" entry picks the fixed
        // test address checked next.
        assertEquals("http://test.vendor.example:8080/app/", ServerUrls.getBaseUrl());
        assertEquals("https://testing.example/", NetConfig.baseUrl);
        // The switch stores an empty string for the entry rather than removing it, because a
        // removed key would read as the null default.
        assertEquals("", PreferenceUtil.getString(App.instance, "scan_service_url", null));
    }
}
