/*
 * Owns the single XMPP TCP connection the app uses. It builds the connection's configuration,
 * connects, attaches the stanza and connection listeners, logs in, publishes the session into
 * AppGlobals and tears the connection down. getInstance creates the singleton lazily and reset
 * discards it, so after a disconnect or reset the next getInstance builds a fresh configuration
 * and an unconnected connection. The expected order is connect, then login, and autoReconnect does
 * both from the saved login history. The listeners and the other managers reach the connection
 * through getInstance().getConnection().
 */
package com.priberio.qccheck.xmpp.manager;

import android.content.Context;

import com.priberio.qccheck.App;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.core.task.BackgroundTasks;
import com.priberio.qccheck.core.task.FriendTasks;
import com.priberio.qccheck.core.task.UserTasks;
import com.priberio.qccheck.modules.pojo.CodeEntry;
import com.priberio.qccheck.util.MD5;
import com.priberio.qccheck.util.MyToastUtil;
import com.priberio.qccheck.util.PreUtils;
import com.priberio.qccheck.util.StringUtils;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.xmpp.listener.ConnectionEventListener;
import com.priberio.qccheck.xmpp.listener.IdlePacketListener;
import com.priberio.qccheck.xmpp.listener.StanzaDispatcher;
import com.priberio.qccheck.xmpp.provider.XmppProviderRegistrar;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.parsing.ParsingExceptionCallback;
import org.jivesoftware.smack.parsing.UnparsablePacket;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.util.XmppStringUtils;

public class XmppConnectionManager
{
    private final String tag = XmppConnectionManager.class.getSimpleName();

    /**
     * Cleared by reset, so the next getInstance call constructs a new manager.
     */
    private static XmppConnectionManager instance;

    public XmppConnectionManager()
    {
        config = null;
        connection = null;
        packetListener = null;
        connectionListener = null;
        sendingListener = null;

        // configure must run before createConnection, because the new connection is built from
        // config.
        configure();
        createConnection();
    }

    private XMPPTCPConnectionConfiguration config;
    private XMPPTCPConnection connection;
    private StanzaDispatcher packetListener;
    private ConnectionEventListener connectionListener;
    private IdlePacketListener sendingListener;

    public static XmppConnectionManager getInstance()
    {
        // After a reset this creates a brand-new manager whose connection is not yet connected.
        if (instance == null)
        {
            instance = new XmppConnectionManager();
        }
        return instance;
    }

    private void configure()
    {
        // config is null on every fresh instance, so this block runs once per manager and
        // re-applies the static SASL, provider and roster settings each time.
        if (config == null)
        {
            try
            {
                XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
                // The service name is read from AppGlobals.xmppHost, which login overwrites with
                // the server-reported name, so managers built later use that value.
                builder.setServiceName(AppGlobals.xmppHost);
                builder.setHost("im.acme.example");
                builder.setPort(5222);
                builder.setCompressionEnabled(false);
                builder.setDebuggerEnabled(false);
                // Initial presence is not sent on login; login sends available presence itself
                // after authenticating.
                builder.setSendPresence(false);
                //此服务器的安全等级，连接的时候使用
                builder.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible);
                config = builder.build();

                //设置支持的SASL验证加密标准
                SASLAuthentication.registerSASLMechanism(new SASLDigestMD5Mechanism());
                // With SCRAM-SHA-1 blacklisted and DIGEST-MD5 registered and allowed, SASL will
                // not choose SCRAM even when the server offers it.
                SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
                SASLAuthentication.unBlacklistSASLMechanism("DIGEST-MD5");

                //XMPPTCPConnection配置Providers
                XmppProviderRegistrar.registerProviders();

                //设置手动管理好友
                Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void createConnection()
    {
        if (connection == null)
        { connection = new XMPPTCPConnection(config); }
    }

    /**
     * Synchronized with login on this manager, so a connect and a login on the same instance never
     * overlap.
     */
    public synchronized void connect() throws IOException, SmackException, XMPPException, InterruptedException
    {
        connection.connect();
        //Ping间隔10秒
        PingManager.setDefaultPingInterval(10);
        // A failed ping is only logged; recovery from a dropped link relies on the connection
        // listener's close callbacks.
        PingManager.getInstanceFor(connection).registerPingFailedListener(new PingFailedListener()
        {
            @Override
            public void pingFailed()
            {
                Mylog.e(tag, "-----------Ping包失败-----------");
            }
        });
        // Listeners are attached only after the socket connects, and attachListeners returns early
        // if the connection is still down.
        attachListeners();
    }

    private void attachListeners()
    {

        // getInstance() here is this manager as long as it is the current singleton.
        if(!getInstance().getConnection().isConnected()){return;}
        //Listeners Interface
        if (connectionListener == null)
        { connectionListener = new ConnectionEventListener(); }
        if (packetListener == null)
        { packetListener = new StanzaDispatcher(); }
        if (sendingListener == null)
        { sendingListener = new IdlePacketListener(); }

        // Unparsable stanzas are logged and then passed on to the base callback's handling.
        getInstance().getConnection().setParsingExceptionCallback(new ParsingExceptionCallback()
        {
            @Override
            public void handleUnparsablePacket(UnparsablePacket unparsedPacketElement) throws Exception
            {
                Mylog.e(tag, "UnparsablePacket:" + unparsedPacketElement.getContent());
                super.handleUnparsablePacket(unparsedPacketElement);
            }
        });
        getInstance().getConnection().addConnectionListener(connectionListener);
        // With a null filter, StanzaDispatcher receives every incoming stanza and the sending
        // listener sees every outgoing one.
        getInstance().getConnection().addAsyncStanzaListener(packetListener, null);
        getInstance().getConnection().addPacketSendingListener(sendingListener, null);
    }

    /**
     * Removes only listeners that attachListeners created; fields still null are skipped.
     */
    private void detachListeners()
    {
        /*Remove Listeners*/
        if (connectionListener != null)
        {
            getInstance().getConnection().removeConnectionListener(connectionListener);
        }
        if (packetListener != null)
        {
            getInstance().getConnection().removePacketListener(packetListener);
        }
        if (sendingListener != null)
        {
            getInstance().getConnection().removePacketSendingListener(sendingListener);
        }
    }

    public synchronized void login(String username, String password, boolean isMd5) throws IOException, SmackException, XMPPException
    {
        // Null or empty credentials return silently, with no login and no exception.
        if (username == null || username.length() == 0 || password == null || password.length() == 0)
        {
            return;
        }
        // With isMd5 the stored plain password is hashed here, which matches the MD5 password set
        // at registration; otherwise the password is sent as given.
        String loginSequencePassword = isMd5 ? MD5.encryptMD5(password) : password;
        Mylog.e(tag, "username:" + username);
        // The username passes through changeEmailFormat and XMPP escaping to form the local part;
        // the third argument is the resource.
        connection.login(XmppStringUtils.escapeLocalpart(StringUtils.changeEmailFormat(username)), loginSequencePassword, "acme");

        // The session globals come from the JID the server bound, and xmppUserId is the index name
        // passed through recoveryEmailFormat.
        AppGlobals.xmppUser = connection.getUser();
        AppGlobals.xmppHost = connection.getServiceName();
        AppGlobals.xmppUserId = StringUtils.getIndexName(AppGlobals.xmppUser);
        AppGlobals.xmppUserId = StringUtils.recoveryEmailFormat(AppGlobals.xmppUserId);
        AppGlobals.isOnline = true;
        // loginToken holds the password exactly as passed in, not the hashed form.
        AppGlobals.loginToken = password;

        // Presence is sent explicitly because the configuration turns off automatic presence.
        getInstance().getConnection().sendStanza(new Presence(Presence.Type.available));
        // Only isMd5 logins save credentials, enable auto-login and refresh the current user;
        // autoReconnect's history login always passes true.
        if (isMd5)
        {
            PreUtils.updateUserLoginInfo(App.instance, StringUtils.changeEmailFormat(username), password);
            PreUtils.updateAutoLoginState(App.instance, true);
        }

        if (isMd5)
        { UserTasks.getInstance().refreshCurrentUserAsync(); }
        // Friends and MUC rooms are refreshed after every login that gets this far.
        FriendTasks.getInstance().refreshFriendsAsync();
        BackgroundTasks.getInstance().refreshMucRoomsAsync();
    }

    public void disconnect() throws SmackException.NotConnectedException
    {
        // Acts only while connected; listeners are removed before the close, so this disconnect's
        // connectionClosed reaches no ConnectionEventListener, and unavailable presence goes out
        // with the close.
        if (connection != null && connection.isConnected())
        {
            detachListeners();
            connection.disconnect(new Presence(Presence.Type.unavailable));
            reset();
        }
    }

    /**
     * Clears the static singleton and this manager's connection reference without closing the
     * socket; disconnect calls it after closing.
     */
    public void reset()
    {
        if (XmppConnectionManager.instance != null)
        { XmppConnectionManager.instance = null; }

        if (connection != null)
        { connection = null; }
    }

    public XMPPTCPConnection getConnection()
    {
        return connection;
    }

    public boolean checkConnected(Context context)
    {
        // Returns true when connected; otherwise it shows a toast through the given context and
        // returns false, so UI callers can stop early.
        if (connection != null && connection.isConnected())
        { return true; }

        MyToastUtil.getInstance().showToastOnButtom(context.getString(R.string.string_xmpp_connection_not_connection));

        return false;
    }

    public void autoReconnect() throws IOException, SmackException, XMPPException, InterruptedException
    {
        // A null connection skips connect; after a reset, getInstance supplies a fresh manager
        // whose connection is not null.
        if (connection != null && !connection.isConnected())
        { connect(); }

        ArrayList<CodeEntry> history = PreUtils.loadLoginHistory(App.instance);
        // With an empty history the method returns after connecting, without an error, and
        // ReconnectManager still reports success.
        if (history.size() > 0)
        {
            CodeEntry entry = history.get(0);
            // Logs in with the newest history entry, using key as username and value as the plain
            // password hashed via isMd5, only when connected but not yet authenticated.
            if (connection != null && connection.isConnected() && !connection.isAuthenticated())
            {
                login(entry.key, entry.value, true);
                AppGlobals.isOnline = true;
                Mylog.e(tag, "重新连接登录成功!!!");
            }
        }
    }
}
