package com.priberio.qccheck.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.priberio.qccheck.App;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.modules.pojo.CodeEntry;
import com.priberio.qccheck.ui.activity.LoginActivity;
import com.priberio.qccheck.ui.activity.ScanningActivity;
import com.priberio.qccheck.util.PreUtils;
import com.priberio.qccheck.util.SpUtil;
import com.priberio.qccheck.xmpp.manager.XmppConnectionManager;
import com.priberio.qccheck.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** J8: logging in on the login screen, and the ways a login is refused. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    @org.junit.BeforeClass
    public static void dalvik() {
        System.setProperty("java.vm.name", "Dalvik");
    }

    @After
    public void tearDown() throws Exception {
        Accounts.logout();
    }

    @Test
    public void loginLoadsOwnCardAndKeepsHistory() throws Exception {
        Intent next = Accounts.loginOk("carol@mail.example", "carol123");

        assertEquals(ScanningActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
        assertEquals("carol@mail.example", AppGlobals.xmppPassword);
        assertTrue(Accounts.waitFor(() -> AppGlobals.myVCard != null && "Carol".equals(AppGlobals.myVCard.getField("NICK"))));
        CodeEntry last = PreUtils.loadCurrentLoginUserInfo(App.instance);
        assertEquals("carol#mail.example", last.key);
        assertTrue(PreUtils.loadAutoLoginState(App.instance));
        assertTrue(SpUtil.getBoolean(App.instance, "is_online", false));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = Accounts.login("carol@mail.example", "wrong123");
        String refused = login.getString(R.string.string_login_auth_error);

        assertTrue(Accounts.waitFor(() -> refused.equals(Accounts.toast())));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
    }

    @Test
    public void erpTypeRefusesUserTheErpDoesNotKnow() throws Exception {
        LoginActivity login = Accounts.start(LoginActivity.class, new Intent());
        chooseErpType(login);
        Accounts.type(login, R.id.login_user_name, "carol@mail.example");
        Accounts.type(login, R.id.login_user_password, "carol123");
        ShadowToast.reset();
        Accounts.click(login, R.id.login_btn);
        String refused = login.getString(R.string.unauthorized_login_id);

        assertTrue(Accounts.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(XmppConnectionManager.getInstance().getConnection().isAuthenticated());

        // a user the ERP knows goes on to the XMPP login
        Accounts.type(login, R.id.login_user_name, "dave@mail.example");
        Accounts.type(login, R.id.login_user_password, "dave1234");
        Accounts.click(login, R.id.login_btn);
        Intent[] next = new Intent[1];
        assertTrue(Accounts.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertEquals(ScanningActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1", SpUtil.getString(login, "user_type", ""));
    }

    /** Opens the user type drop-down and picks its second entry, the ERP user type. */
    static void chooseErpType(LoginActivity login) {
        Accounts.click(login, R.id.as_user_type);
        ListView list = (ListView) shadowOf(App.instance).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
    }
}
