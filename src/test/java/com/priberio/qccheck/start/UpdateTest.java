/*
 * Robolectric tests of the app update flow against a served version entry. On the personal page
 * the flow goes check, offer dialog, download dialog, mobile-network warning, then download. The
 * APK is installed and the process killed only when the archive's signature matches the app's;
 * otherwise the file is gone and nothing starts. On the scan screen, no offer appears until the
 * served entry is marked forced, and the forced offer has no later button. The served entry is
 * edited through reflection and reset in a finally block.
 */
package com.priberio.qccheck.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.ui.activity.PersonalActivity;
import com.priberio.qccheck.ui.activity.ScanningActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServers;

/** The app update, from the personal page (manual) and the scan screen (quiet). */
@RunWith(AppTestRunner.class)
public class UpdateTest {

    /**
     * The app's own signature. archiveSignedWith puts it on the installed package, so each test
     * can give the downloaded file the same key or a different one.
     */
    private static final Signature APP_KEY = new Signature("30f83ead87958eef6594a757");
    /**
     * The file the download is expected to write. The install URI in the manual test points at
     * this same path.
     */
    private final File apk = new File(StoragePaths.ROOT_DIR, "qccheck-1.1.apk");

    /** The latest dialog once it shows the given view. */
    private static AlertDialog dialogWith(int viewId) {
        // Waiting for a particular view tells successive dialogs apart: the offer and the warning
        // both carry btn_update_now, while the download dialog carries progress.
        assertTrue(Launch.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        }));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The served APK's signature, as the package manager reads it from the downloaded file. */
    private void archiveSignedWith(Signature key) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The installed package info is edited in place, so a signature check on the app's own
        // package reads APP_KEY.
        shadowOf(pm).getInternalMutablePackageInfo(pkg).signatures = new Signature[] {APP_KEY};
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[] {key};
        // The archive info is keyed by the APK's absolute path, so it is returned only when that
        // exact file is asked about.
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    /** Personal page: check, accept the offer, accept the mobile-network warning; waits for the download's end. */
    private PersonalActivity updateFromPersonalPage() {
        // StoragePaths keeps the external storage of the test that loaded it; a phone has one for good
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().getParentFile().toPath());
        // on a phone the active network names its type; Robolectric's default one has no name
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // The name goes into NetworkInfo's private mTypeName field through reflection, because the
        // shadow's factory takes no name.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.rl_update_view).performClick();
        // dialogWith waits until the offer is showing. The visible later button is what sets this
        // manual offer apart from the forced one in the last test.
        AlertDialog offer = dialogWith(R.id.btn_update_now);
        assertEquals("New version 1.1 found", ((TextView) offer.findViewById(R.id.textView2)).getText().toString());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.btn_update_later).getVisibility());
        offer.findViewById(R.id.btn_update_now).performClick();

        AlertDialog download = dialogWith(R.id.progress);
        // Cancelling the download dialog is what brings up the mobile-network warning. The
        // download dialog object is kept, and its progress bar is read from it after the warning
        // is accepted.
        download.findViewById(R.id.btn_cancel).performClick();
        AlertDialog warning = dialogWith(R.id.btn_update_now);
        assertEquals(personal.getString(R.string.string_3G_network),
                ((TextView) warning.findViewById(R.id.textView2)).getText().toString());
        warning.findViewById(R.id.btn_update_now).performClick();
        ProgressBar progress = download.findViewById(R.id.progress);
        // The wait ends once progress reaches at least 99 and one of two things holds: the file is
        // gone, as after a rejected signature, or an activity has been started, as after an
        // accepted one. peek leaves that activity in the queue for the test to take.
        assertTrue(Launch.waitFor(() -> progress.getProgress() >= 99
                && (!apk.exists() || shadowOf(personal).peekNextStartedActivity() != null)));
        return personal;
    }

    @Test
    public void manualCheckDownloadsAndInstallsTheSignedApk() {
        archiveSignedWith(APP_KEY);
        PersonalActivity personal = updateFromPersonalPage();
        Intent install = shadowOf(personal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install opens the downloaded file through the app's file provider under external
        // storage, not through a file URI.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.priberio.qccheck.fileprovider/external/priberio/qccheck/qccheck-1.1.apk",
                install.getData().toString());
        assertTrue(apk.length() > 0);
        // The app is expected to kill its own process after starting the install; ShadowProcess
        // only records the kill.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void apkSignedByAnotherKeyIsNotInstalled() {
        // Any key other than APP_KEY makes the archive's signature differ from the installed
        // app's.
        archiveSignedWith(new Signature("3082010a0282010100badbad"));
        PersonalActivity personal = updateFromPersonalPage();
        assertNull(shadowOf(personal).getNextStartedActivity());
        assertFalse(apk.exists());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void scanScreenOffersOnlyAForcedUpdateWithoutLater() throws Exception {
        ActivityController<ScanningActivity> scan = Launch.toScanning();
        // Launch.settle lets the startup check run to its end. With the served entry not forced,
        // the scan screen shows no dialog at all.
        Launch.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Map<String, Object> served = servedVersion();
        // servedVersion returns the live map, so the change takes effect on the next request with
        // no restart.
        served.put("forcedupdate", "1");
        try {
            // Pausing and resuming makes the scan screen check for an update again.
            scan.pause().resume();
            AlertDialog offer = dialogWith(R.id.btn_update_now);
            assertEquals("New version 1.1 found(Forcible)",
                    ((TextView) offer.findViewById(R.id.textView2)).getText().toString());
            assertEquals(View.GONE, offer.findViewById(R.id.btn_update_later).getVisibility());
        } finally {
            // The served data is held in static fields, so the flag is restored in finally to keep
            // it from reaching later tests in this JVM.
            served.put("forcedupdate", "0");
        }
    }

    /** The version entry the stand-in serves (it reads its data on every request; this class runs in its own JVM). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> servedVersion() throws Exception {
        // The path goes from the static http field, through its store, to store.raw. Each field is
        // read with setAccessible, whatever its visibility, and the first appVersions entry is
        // taken as the served version.
        Object http = read(StubServers.class, null, "http");
        Object store = read(http.getClass(), http, "store");
        Map<String, Object> raw = (Map<String, Object>) read(store.getClass(), store, "raw");
        return (Map<String, Object>) ((List<Object>) raw.get("appVersions")).get(0);
    }

    /**
     * Looks only at fields declared on the given type itself, not inherited ones; owner is null
     * for a static field. An unknown name throws NoSuchFieldException.
     */
    private static Object read(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
