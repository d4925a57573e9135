/*
 * Works through the personal and profile screens against the live XMPP and file servers, and
 * checks that each change survives a logout and a fresh login. Activities are built by hand: a
 * screen is clicked, the intent it started is read from its shadow, and the next screen is started
 * from that intent. Results are carried back with receiveResult, because nothing routes them here.
 * The vCard in AppGlobals.myVCard is the shared state each step polls, and fresh accounts from
 * newEmail and register keep earlier runs from interfering.
 */
package com.priberio.qccheck.account;

import static com.priberio.qccheck.AppTestRunner.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.priberio.qccheck.App;
import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.ui.activity.EditNickActivity;
import com.priberio.qccheck.ui.activity.LoginActivity;
import com.priberio.qccheck.ui.activity.PersonalActivity;
import com.priberio.qccheck.ui.activity.ResetPasswordActivity;
import com.priberio.qccheck.ui.activity.UserInfoActivity;
import com.priberio.qccheck.ui.service.CoreServeice;
import com.priberio.qccheck.util.PreUtils;
import com.priberio.qccheck.util.SpUtil;
import com.priberio.qccheck.xmpp.manager.XmppConnectionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The personal page, profile edits that reach the servers, password change, log out, exit. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    @After
    public void tearDown() throws Exception {
        Accounts.logout();
    }

    @Test
    public void nicknameAndAvatarHoldAtNextLogin() throws Exception {
        // nanoTime makes the address unique: "heidi", then the current nanoTime, then
        // "@example.com".
        String email = Accounts.newEmail("heidi");
        // The account is created directly on the XMPP server, the way the app's registration does
        // it, without going through the register screens.
        Accounts.register(email, "heidi123");
        loginAndLoadCard(email, "heidi123");
        PersonalActivity personal = Accounts.start(PersonalActivity.class, new Intent());
        // No nickname is set yet, so the name row shows the e-mail address.
        assertEquals(email, Accounts.text(personal, R.id.tv_user_name));
        UserInfoActivity info = open(personal, R.id.rl_user_icon_view, UserInfoActivity.class);

        // nickname: EditNickActivity hands it back, UserInfoActivity saves the vCard
        Intent toNick = forResult(info, () -> Accounts.click(info, R.id.user_nick_view));
        // The nick editor is built from the exact intent info sent, so it sees the same extras.
        EditNickActivity nick = Accounts.start(EditNickActivity.class, toNick);
        Accounts.type(nick, R.id.edit_nick, "heidi");
        Accounts.click(nick, R.id.btn_confirm);
        // Hands EditNickActivity's result back to info, which is where the vCard gets saved.
        shadowOf(info).receiveResult(toNick, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());

        // avatar: gallery, crop, upload, vCard ICON
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Accounts.click(info, R.id.user_icon_view);
        // Item 0 of the dialog that the icon click showed is expected to start the gallery pick.
        Intent gallery = forResult(info, () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0));
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A gallery answer naming one image; the app is expected to follow it with a crop request.
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        Intent crop = forResult(info, () -> shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, picked));
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries a 100 by 100 bitmap as its "data" extra, and the app uploads it
        // before setting ICON.
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // ICON is set only after the upload answers, so it is polled.
        assertTrue(waitFor(() -> AppGlobals.myVCard.getField("ICON") != null));
        String icon = AppGlobals.myVCard.getField("ICON");

        // Logging out and in again makes the app fetch the vCard anew, so the checks below read
        // what the server kept.
        Accounts.logout();
        loginAndLoadCard(email, "heidi123");
        assertEquals("heidi", AppGlobals.myVCard.getField("NICK"));
        assertEquals(icon, AppGlobals.myVCard.getField("ICON"));
        // The saved login info's name field holds the icon value.
        assertEquals(icon, PreUtils.loadCurrentLoginUserInfo(App.instance).name);
        // The icon value is a path on the file server; a 200 response there shows the upload
        // stored the image.
        HttpURLConnection avatar = (HttpURLConnection) new URL("http://file.vendor.example/" + icon).openConnection();
        assertEquals(200, avatar.getResponseCode());
        PersonalActivity again = Accounts.start(PersonalActivity.class, new Intent());
        assertEquals("heidi", Accounts.text(again, R.id.tv_user_name));
        assertEquals(again.getString(R.string.consumer), Accounts.text(again, R.id.tv_user_type));
    }

    @Test
    public void passwordChangeHoldsAtNextLogin() throws Exception {
        String email = Accounts.newEmail("ivan");
        Accounts.register(email, "ivan1234");
        loginAndLoadCard(email, "ivan1234");
        UserInfoActivity info = Accounts.start(UserInfoActivity.class, new Intent());
        ResetPasswordActivity reset = open(info, R.id.rl_change_password, ResetPasswordActivity.class);
        Accounts.type(reset, R.id.input_oldPassword_EditText, "ivan1234");
        Accounts.type(reset, R.id.input_password_EditText, "ivan5678");
        Accounts.type(reset, R.id.input_confirm_password_EditText, "ivan5678");
        Accounts.click(reset, R.id.reset_password_Confirm_btn);
        // The screen finishes once the server accepts the change, so isFinishing is polled before
        // the toast is read.
        assertTrue(waitFor(reset::isFinishing));
        assertEquals(reset.getString(R.string.string_new_psw_have_reset), Accounts.toast());

        Accounts.logout();
        // Logging in with the new password shows the server kept the change.
        Accounts.loginOk(email, "ivan5678");
        assertTrue(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
    }

    @Test
    public void logOutAndExit() throws Exception {
        Accounts.loginOk("carol@mail.example", "carol123");
        PersonalActivity personal = Accounts.start(PersonalActivity.class, new Intent());
        Accounts.click(personal, R.id.rl_exist_view);
        // The exit row opens a dialog, and its log-out view is clicked directly.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_logout_current_account_view).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        assertFalse(XmppConnectionManager.getInstance().getConnection() != null
                && XmppConnectionManager.getInstance().getConnection().isConnected());
        assertFalse(PreUtils.loadAutoLoginState(App.instance));
        // The default here is true, so only a saved false makes the check pass.
        assertFalse(SpUtil.getBoolean(App.instance, "is_online", true));

        // exit: everything closes, then the process ends (System.exit is caught here)
        Accounts.loginOk("carol@mail.example", "carol123");
        PersonalActivity second = Accounts.start(PersonalActivity.class, new Intent());
        Accounts.click(second, R.id.rl_exist_view);
        // Starts at -1, so the check below can tell a call to System.exit(0) apart from no call at
        // all.
        int[] status = {-1};
        // Installing a security manager stops System.exit from ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission, so ordinary code keeps working and the manager can be
            // removed afterwards.
            @Override
            public void checkPermission(Permission perm) {
            }

            // Records the exit code and throws, so the exit call never completes.
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_exit_priberio_view).performClick();
        } catch (SecurityException expected) {
            // System.exit reached
        } finally {
            // Removed in finally so later tests run without it, even when the click throws
            // something else.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        // App.activities holds the app's open activities, and exit is expected to finish each one.
        for (Activity a : App.activities) {
            assertTrue(a.isFinishing());
        }
        // Exit also stops the core service, which the application's shadow records.
        assertEquals(CoreServeice.class.getName(), shadowOf(App.instance).getNextStoppedService().getComponent().getClassName());
        assertFalse(XmppConnectionManager.getInstance().getConnection().isConnected());
    }

    /** Logs in and waits for the own vCard the login fetches. */
    private static void loginAndLoadCard(String email, String password) throws Exception {
        // Kept so the wait accepts only a vCard object fetched by this login, not one left by an
        // earlier login.
        VCard before = AppGlobals.myVCard;
        Accounts.loginOk(email, password);
        assertTrue(waitFor(() -> AppGlobals.myVCard != null && AppGlobals.myVCard != before));
    }

    /**
     * Clicks a row, asserts it started the expected screen, and builds that screen from the
     * started intent.
     */
    private static <T extends Activity> T open(Activity from, int row, Class<T> type) throws Exception {
        Accounts.click(from, row);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Accounts.start(type, next);
    }

    /** The activity started for a result by the action. */
    private static Intent forResult(Activity a, Runnable action) {
        // Each call pops one queued start-for-result. Draining the queue first makes the entry
        // read after the action the one that action started.
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // older starts
        }
        action.run();
        // If the action started nothing for a result, the pop returns null and this line throws.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }
}
