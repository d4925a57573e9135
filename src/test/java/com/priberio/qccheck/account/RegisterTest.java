/*
 * Drives RegistAccountByEmailActivity and FogotPasswordByEmailActivity against the live servers.
 * The register screen checks the e-mail with the server on the first press of its button and goes
 * on only at a later press, which submitAfterCheck follows with a settle between the two presses.
 * Refusals appear as tip text under the fields or as toasts rather than as a new screen. A
 * finished registration returns to a login screen that holds the new address.
 */
package com.priberio.qccheck.account;

import static com.priberio.qccheck.AppTestRunner.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.ui.activity.FogotPasswordByEmailActivity;
import com.priberio.qccheck.ui.activity.LoginActivity;
import com.priberio.qccheck.ui.activity.RegistAccountByEmailActivity;
import com.priberio.qccheck.ui.activity.RegistingContractActivity;
import com.priberio.qccheck.ui.activity.ScanningActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** An account made on the register screen, what that screen refuses, forgot password. */
@RunWith(AppTestRunner.class)
public class RegisterTest {

    @After
    public void tearDown() throws Exception {
        Accounts.logout();
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        LoginActivity login = Accounts.start(LoginActivity.class, new Intent());
        Accounts.click(login, R.id.login_register_user);
        // Each screen is built from the intent the previous one started, so its extras carry over.
        RegistAccountByEmailActivity register =
                Accounts.start(RegistAccountByEmailActivity.class, shadowOf(login).getNextStartedActivity());
        // an address checked and then corrected: the corrected one is registered
        fill(register, Accounts.newEmail("erim"), "erin2024");
        // This press only starts the server check of the first address; settle gives the check
        // time to answer.
        Accounts.click(register, R.id.email_registing_regist_account_btn);
        Accounts.settle();
        // A fresh address replaces the one already checked, and the test expects this one to be
        // registered.
        String email = Accounts.newEmail("erin");
        fill(register, email, "erin2024");
        submitAfterCheck(register);

        // back on the login screen with the new account filled in
        LoginActivity again = Accounts.start(LoginActivity.class, Accounts.next(register));
        // The login screen gets the new address through the intent that the register screen
        // started.
        assertEquals(email, Accounts.text(again, R.id.login_user_name));
        // Only the button is pressed, so the login relies on the fields as the registration filled
        // them in.
        Accounts.click(again, R.id.login_btn);
        assertEquals(ScanningActivity.class.getName(), Accounts.next(again).getComponent().getClassName());
        // xmppUserId holds the e-mail form of the registered account.
        assertEquals(email, AppGlobals.xmppUserId);
    }

    @Test
    public void takenEmailAndBadPasswordAreRefused() throws Exception {
        RegistAccountByEmailActivity register = Accounts.start(RegistAccountByEmailActivity.class, new Intent());
        // This address is expected to exist on the server already, so the check refuses it.
        fill(register, "grace@example.com", "grace123");
        Accounts.click(register, R.id.email_registing_regist_account_btn);
        String taken = register.getString(R.string.string_this_email_have_been_regist_try_again);
        // The tip is set when the check answers, so it is polled.
        assertTrue(waitFor(() -> taken.equals(Accounts.text(register, R.id.tv_email_edit_tip))));

        // A new address passes the check, which leaves the three-character password as the only
        // thing refused.
        fill(register, Accounts.newEmail("frank"), "abc");
        submitAfterCheck(register);
        assertEquals(register.getString(R.string.string_lenth_of_inputting_content),
                Accounts.text(register, R.id.tv_password_edit_tip));
        // No next screen: the refused password kept the registration from going on.
        assertNull(shadowOf(register).getNextStartedActivity());

        Accounts.click(register, R.id.email_registing_contract);
        Intent contract = shadowOf(register).getNextStartedActivity();
        assertEquals(RegistingContractActivity.class.getName(), contract.getComponent().getClassName());
        // Building the contract screen checks that it starts with the intent it was given.
        Accounts.start(RegistingContractActivity.class, contract);
    }

    @Test
    public void forgotPasswordSendsItsRequest() throws Exception {
        LoginActivity login = Accounts.start(LoginActivity.class, new Intent());
        Accounts.click(login, R.id.login_fowgot_pwd);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FogotPasswordByEmailActivity.class.getName(), next.getComponent().getClassName());
        FogotPasswordByEmailActivity forgot = Accounts.start(FogotPasswordByEmailActivity.class, next);

        // An address with no account, so the request is expected to fail with the retry toast.
        Accounts.type(forgot, R.id.fogot_password_input_email_EditText, "nobody@example.com");
        Accounts.click(forgot, R.id.fogot_password_submit_btn);
        String failed = forgot.getString(R.string.toast_ti_jiao_shi_bai_chong_shi);
        assertTrue(waitFor(() -> failed.equals(Accounts.toast())));

        Accounts.type(forgot, R.id.fogot_password_input_email_EditText, "grace@example.com");
        Accounts.click(forgot, R.id.fogot_password_submit_btn);
        // The screen finishes once the reset mail is sent, so finishing is polled before the toast
        // is read.
        assertTrue(waitFor(forgot::isFinishing));
        assertEquals(forgot.getString(R.string.string_fogot_password_email_sent), Accounts.toast());
    }

    /** The first press starts the e-mail check; the second, once it has answered, goes on. */
    private static void submitAfterCheck(RegistAccountByEmailActivity a) throws Exception {
        Accounts.click(a, R.id.email_registing_regist_account_btn);
        // Without the settle, the second press could arrive before the check answered, and the
        // screen would not go on.
        Accounts.settle();
        Accounts.click(a, R.id.email_registing_regist_account_btn);
    }

    /**
     * Both password fields get the same text, so a mismatch is never the reason for a refusal.
     */
    private static void fill(RegistAccountByEmailActivity a, String email, String password) {
        Accounts.type(a, R.id.email_registing_input_valid_email_EditText, email);
        Accounts.type(a, R.id.email_registing_input_password_EditText, password);
        Accounts.type(a, R.id.email_registing_input_password_again_EditText, password);
    }
}
