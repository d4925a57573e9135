/*
 * Runs the app's background path against a live XMPP server. A CoreServeice is created so its
 * receiver is registered, the app logs in through the login screen, and a second Smack client
 * sends stanzas to it, either as another user or as the same user. The tests then poll shared
 * singletons for the effect: XmppConnectionManager, AppGlobals, the message, session and
 * friend-request caches, and the saved preferences. Each test relies on tearDown to close the
 * extra client and log the app out.
 */
package com.priberio.qccheck.account;

import static com.priberio.qccheck.AppTestRunner.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.priberio.qccheck.App;
import com.priberio.qccheck.AppTestRunner;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.core.cache.BingContentCache;
import com.priberio.qccheck.core.cache.MessageCache;
import com.priberio.qccheck.core.cache.SessionCache;
import com.priberio.qccheck.modules.pojo.PribeRio_Message;
import com.priberio.qccheck.modules.pojo.PribeRio_Session;
import com.priberio.qccheck.ui.activity.LoginActivity;
import com.priberio.qccheck.ui.service.CoreServeice;
import com.priberio.qccheck.util.PreUtils;
import com.priberio.qccheck.xmpp.manager.XmppConnectionManager;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.server.StubServers;

/** The core service's receiver, and what arrives over XMPP after login. */
@RunWith(AppTestRunner.class)
public class BackgroundTest {

    /**
     * The extra client a test opens. It is kept in a field so tearDown can disconnect it even when
     * an assertion fails midway, and it is set to null once a test closes it itself.
     */
    private XMPPTCPConnection other;

    /**
     * Closes the extra client before logging the app out. logout only disconnects when the app's
     * connection is up, so it is harmless after a test that has already logged out.
     */
    @After
    public void tearDown() throws Exception {
        if (other != null) {
            other.disconnect();
        }
        Accounts.logout();
    }

    @Test
    public void conflictOrShutdownLogsTheUserOut() throws Exception {
        // Creating the service registers the receiver whose reactions are checked here; without it
        // neither the conflict nor the connectivity broadcast would be handled.
        Robolectric.buildService(CoreServeice.class).create();
        Accounts.loginOk("bob@mail.example", "bob12345");
        // Logs the same account in a second time from another client. The assertions below expect
        // the app to lose its session while this client stays authenticated.
        other = Accounts.client("bob@mail.example", "bob12345", "acme");

        // The service, not an activity, starts the login screen, so the wait is on the application
        // context.
        assertEquals(LoginActivity.class.getName(), Accounts.next(App.instance).getComponent().getClassName());
        assertEquals(App.instance.getString(R.string.string_conflict_user), Accounts.toast());
        // A forced logout also clears the saved auto-login flag.
        assertFalse(PreUtils.loadAutoLoginState(App.instance));
        assertTrue(other.isAuthenticated());
        other.disconnect();
        other = null;

        // the server shutting down logs the user out the same way
        Accounts.loginOk("bob@mail.example", "bob12345");
        StubServers.xmppSystemShutdown();
        assertEquals(LoginActivity.class.getName(), Accounts.next(App.instance).getComponent().getClassName());
        assertEquals(App.instance.getString(R.string.string_system_shutdown), Accounts.toast());
    }

    @Test
    public void networkReturnLogsInAgainOnlyWithAutoLogin() throws Exception {
        Robolectric.buildService(CoreServeice.class).create();
        Accounts.loginOk("dave@mail.example", "dave1234");
        // The test has logged out, but the auto-login flag saved by the login is still set, and
        // that flag is what lets the broadcast log in again.
        Accounts.logout();

        // The platform's connectivity broadcast, sent so the service's receiver reacts as if the
        // network came back.
        App.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitFor(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated()));
        // xmppUserId keeps the e-mail form of the account, not the '#' localpart the server sees.
        assertEquals("dave@mail.example", AppGlobals.xmppUserId);

        Accounts.logout();
        PreUtils.updateAutoLoginState(App.instance, false);
        App.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A missing reconnect cannot be waited for, so the fixed 2 s of settle let background work
        // run before the check that the connection stayed down.
        Accounts.settle();
        assertFalse(XmppConnectionManager.getInstance().getConnection().isConnected());
    }

    @Test
    public void chatMessageAndFriendRequestAreStored() throws Exception {
        Accounts.loginOk("alice@mail.example", "alice123");
        other = Accounts.client("bob@mail.example", "bob12345", "phone");
        Message chat = new Message("alice#mail.example@localhost", Message.Type.chat);
        chat.setBody("{\"type\":1,\"Content\":\"Is the batch checked?\"}");
        other.sendStanza(chat);

        // Stored messages and sessions name the sender in that localpart form (bob#mail.example),
        // while the session query's owner is the e-mail form held in xmppUserId.
        assertTrue(waitFor(() -> MessageCache.getInstance().getMessages().stream().anyMatch(
                m -> "Is the batch checked?".equals(m.body) && "bob#mail.example".equals(m.sender))));
        PribeRio_Session query = new PribeRio_Session();
        query.owner = AppGlobals.xmppUserId;
        query.type = PribeRio_Message.Type.USERMSG.value;
        assertTrue(waitFor(() -> SessionCache.getInstance().querySessions(query).stream().anyMatch(
                s -> "bob#mail.example".equals(s.to) && "Is the batch checked?".equals(s.message))));

        // a friend request from someone not on the roster waits in the new-friends table
        XMPPTCPConnection carol = Accounts.client("carol@mail.example", "carol123", "phone");
        // A subscribe presence is the XMPP form of a friend request.
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo("alice#mail.example@localhost");
        carol.sendStanza(subscribe);
        // This third client is not held in the field, so it is closed here whether or not the wait
        // succeeds.
        try {
            assertTrue(waitFor(() -> BingContentCache.getInstance().getBingContents().stream()
                    .anyMatch(b -> "carol#mail.example".equals(b.userName))));
        } finally {
            carol.disconnect();
        }
    }
}
