package com.priberio.qccheck.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.ui.activity.LoginActivity;
import com.priberio.qccheck.ui.activity.RegistAccountByEmailActivity;
import com.priberio.qccheck.ui.activity.RegistingContractActivity;
import com.priberio.qccheck.ui.activity.ScanningActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J9: an account made on the register screen, and what the screen refuses. */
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
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        RegistAccountByEmailActivity register = Accounts.start(RegistAccountByEmailActivity.class, toRegister);

        String email = Accounts.newEmail("erin");
        fill(register, email, "erin2024", "erin2024");
        Intent[] next = new Intent[1];
        assertTrue(Accounts.waitFor(() -> {
            next[0] = shadowOf(register).getNextStartedActivity();
            if (next[0] == null) {
                Accounts.click(register, R.id.email_registing_regist_account_btn);
            }
            return next[0] != null;
        }));

        // back on the login screen with the new account filled in
        LoginActivity again = Accounts.start(LoginActivity.class, next[0]);
        assertEquals(email, text(again, R.id.login_user_name));
        Accounts.click(again, R.id.login_btn);
        Intent[] scan = new Intent[1];
        assertTrue(Accounts.waitFor(() -> (scan[0] = shadowOf(again).getNextStartedActivity()) != null));
        assertEquals(ScanningActivity.class.getName(), scan[0].getComponent().getClassName());
        assertEquals(email, AppGlobals.xmppPassword);
    }

    @Test
    public void takenEmailAndBadPasswordAreRefused() throws Exception {
        RegistAccountByEmailActivity register = Accounts.start(RegistAccountByEmailActivity.class, new Intent());
        fill(register, "alice@mail.example", "alice123", "alice123");
        Accounts.click(register, R.id.email_registing_regist_account_btn);
        String taken = register.getString(R.string.string_this_email_have_been_regist_try_again);
        assertTrue(Accounts.waitFor(() -> taken.equals(text(register, R.id.tv_email_edit_tip))));

        fill(register, Accounts.newEmail("frank"), "abc", "abc");
        String tooShort = register.getString(R.string.string_lenth_of_inputting_content);
        assertTrue(Accounts.waitFor(() -> {
            Accounts.click(register, R.id.email_registing_regist_account_btn);
            return tooShort.equals(text(register, R.id.tv_password_edit_tip));
        }));
        assertEquals(null, shadowOf(register).getNextStartedActivity());

        Accounts.click(register, R.id.email_registing_contract);
        Intent contract = shadowOf(register).getNextStartedActivity();
        assertEquals(RegistingContractActivity.class.getName(), contract.getComponent().getClassName());
        Accounts.start(RegistingContractActivity.class, contract);
    }

    private static void fill(RegistAccountByEmailActivity a, String email, String password, String again) {
        Accounts.type(a, R.id.email_registing_input_valid_email_EditText, email);
        Accounts.type(a, R.id.email_registing_input_password_EditText, password);
        Accounts.type(a, R.id.email_registing_input_password_again_EditText, again);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
