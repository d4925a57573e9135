/*
 * Logs in through LoginActivity against the live servers and checks what a login leaves behind.
 * That is the authenticated connection in XmppConnectionManager, the id and vCard in AppGlobals,
 * and the values saved through PreUtils and SpUtil. The refusal tests check that a bad password,
 * or an account the ERP does not know, ends at a toast with no next screen and no authenticated
 * connection. Server answers arrive asynchronously and are polled with waitFor.
 */
package com.priberio.qccheck.account;

import static com.priberio.qccheck.AppTestRunner.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.priberio.qccheck.App;
import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.ui.activity.LoginActivity;
import com.priberio.qccheck.ui.activity.ScanningActivity;
import com.priberio.qccheck.util.PreUtils;
import com.priberio.qccheck.util.SpUtil;
import com.priberio.qccheck.xmpp.manager.XmppConnectionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Logging in on the login screen, and the ways a login is refused. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * Any test may leave the app logged in. logout disconnects only if the app is connected, so it
     * also suits the refused logins.
     */
    @After
    public void tearDown() throws Exception {
        Accounts.logout();
    }

    @Test
    public void loginLoadsOwnCardAndKeepsHistory() throws Exception {
        // loginOk has already waited for the next screen, so the checks below run once the login
        // has finished.
        Intent next = Accounts.loginOk("carol@mail.example", "carol123");

        assertEquals(ScanningActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
        assertEquals("carol@mail.example", AppGlobals.xmppUserId);
        // The vCard is fetched after the login, so its NICK field is polled rather than read at
        // once.
        assertTrue(waitFor(() -> AppGlobals.myVCard != null && "Carol".equals(AppGlobals.myVCard.getField("NICK"))));
        // The saved key is the '#' localpart form, while xmppUserId keeps the e-mail form.
        assertEquals("carol#mail.example", PreUtils.loadCurrentLoginUserInfo(App.instance).key);
        assertTrue(PreUtils.loadAutoLoginState(App.instance));
        assertTrue(SpUtil.getBoolean(App.instance, "is_online", false));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = Accounts.login("carol@mail.example", "wrong123");
        String refused = login.getString(R.string.string_login_auth_error);

        // The refusal comes from the server after the click, so the toast is polled.
        // Accounts.login resets old toasts, so an earlier toast cannot match.
        assertTrue(waitFor(() -> refused.equals(Accounts.toast())));
        // No next activity means the login screen stayed in front.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
    }

    @Test
    public void erpTypeRefusesUserTheErpDoesNotKnow() throws Exception {
        LoginActivity login = Accounts.start(LoginActivity.class, new Intent());
        // the user type drop-down: its second entry is the ERP user type
        Accounts.click(login, R.id.as_user_type);
        // The drop-down appears as a popup window tracked on the application; its content view is
        // the list of user types.
        ListView types = (ListView) shadowOf(App.instance).getLatestPopupWindow().getContentView();
        // Passing position 1 and id 1 mimics a tap, which runs the list's item-click listener.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        Accounts.type(login, R.id.login_user_name, "carol@mail.example");
        Accounts.type(login, R.id.login_user_password, "carol123");
        Accounts.click(login, R.id.login_btn);
        // The toast expected when the ERP check refuses the user; no XMPP session is made in that
        // case.
        String refused = login.getString(R.string.unauthorized_login_id);

        assertTrue(waitFor(() -> refused.equals(Accounts.toast())));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(XmppConnectionManager.getInstance().getConnection().isAuthenticated());

        // a user the ERP knows goes on to the XMPP login
        Accounts.type(login, R.id.login_user_name, "dave@mail.example");
        Accounts.type(login, R.id.login_user_password, "dave1234");
        Accounts.click(login, R.id.login_btn);
        assertEquals(ScanningActivity.class.getName(), Accounts.next(login).getComponent().getClassName());
        // user_type is saved as "1", the same index that was picked in the drop-down.
        assertEquals("1", SpUtil.getString(login, "user_type", ""));
    }
}
