package com.priberio.qccheck.account;

import static com.priberio.qccheck.AppTestRunner.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.LoginActivity;
import com.priberio.qccheck.util.MD5;
import com.priberio.qccheck.xmpp.manager.XmppConnectionManager;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the account tests: screens, polling, toasts and a second XMPP client. */
final class Accounts {

    private Accounts() {
    }

    static String newEmail(String prefix) {
        return prefix + System.nanoTime() + "@example.com";
    }


    /** Lets background work answer for 2 s while the main looper runs. */
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, plain or made from the custom_toast layout. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        if (v != null && v.findViewById(R.id.text) != null) {
            return ((TextView) v.findViewById(R.id.text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the account into the login screen and presses log in; returns the screen. */
    static LoginActivity login(String email, String password) throws Exception {
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.login_user_name, email);
        type(login, R.id.login_user_password, password);
        click(login, R.id.login_btn);
        return login;
    }

    /** Logs in and waits until the login screen moves on to the next screen. */
    static Intent loginOk(String email, String password) throws Exception {
        return next(login(email, password));
    }

    /** The next screen the activity starts, waited for. */
    static Intent next(android.content.ContextWrapper a) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void logout() throws Exception {
        XmppConnectionManager m = XmppConnectionManager.getInstance();
        if (m.getConnection() != null && m.getConnection().isConnected()) {
            m.disconnect();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second client of the XMPP server, logged in as the account (e-mail form) on the resource. */
    static XMPPTCPConnection client(String email, String password, String resource) throws Exception {
        XMPPTCPConnection c = connection();
        c.login(localpart(email), MD5.encryptMD5(password), resource);
        return c;
    }

    /** Makes an account on the XMPP server the way the app's registration does. */
    static void register(String email, String password) throws Exception {
        XMPPTCPConnection c = connection();
        AccountManager am = AccountManager.getInstance(c);
        am.sensitiveOperationOverInsecureConnection(true);
        am.createAccount(localpart(email), MD5.encryptMD5(password), new HashMap<String, String>());
        c.disconnect();
    }

    private static XMPPTCPConnection connection() throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("localhost").setHost("im.acme.example").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect();
        return c;
    }

    private static String localpart(String email) {
        return XmppStringUtils.escapeLocalpart(email.replace('@', '#'));
    }
}
