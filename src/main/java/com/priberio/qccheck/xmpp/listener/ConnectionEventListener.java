/*
 * Reacts to lifecycle events of the shared XMPP connection. A normal close, or an error that
 * matches neither case below, tears the connection down and asks ReconnectManager to start a
 * reconnect. An error whose message mentions "conflict" or "shutdown" tears the connection down
 * the same way but broadcasts an app-wide Intent instead, and starts no reconnect. The remaining
 * callbacks only log or do nothing.
 */
package com.priberio.qccheck.xmpp.listener;

import android.content.Intent;

import com.priberio.qccheck.App;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.xmpp.manager.ReconnectManager;
import com.priberio.qccheck.xmpp.manager.XmppConnectionManager;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;

public class ConnectionEventListener implements ConnectionListener
{
    private final String tag = ConnectionEventListener.class.getSimpleName();

    @Override
    public void connected(final XMPPConnection connection){}

    @Override
    public void authenticated(XMPPConnection connection, boolean b){}

    @Override
    public void connectionClosed()
    {
        // disconnect only acts while the connection still reports connected; a
        // NotConnectedException is logged and swallowed so that reset and the reconnect still run.
        try
        {
            XmppConnectionManager.getInstance().disconnect();
        }catch (SmackException.NotConnectedException e){
            e.printStackTrace();
        }
        // reset drops the singleton and its connection, so the getInstance call inside the
        // reconnect builds a new manager with a fresh configuration and connection.
        XmppConnectionManager.getInstance().reset();
        Mylog.e(tag, "连接已经关闭");
        ReconnectManager.getInstance().startReconnect();
    }

    @Override
    public void connectionClosedOnError(Exception e)
    {
        Mylog.e(tag, "连接关闭错误 ："+e.getMessage());

        // The match is a substring of the exception message, checked in order; a null message
        // fails both checks and falls through to the reconnect branch.
        if(e.getMessage() != null && e.getMessage().contains("conflict"))
        {
            try
            {
                XmppConnectionManager.getInstance().disconnect();
            }catch (SmackException.NotConnectedException e1)
            {
                e1.printStackTrace();
            }
            XmppConnectionManager.getInstance().reset();

            // No reconnect is started here; further handling is left to whatever receiver is
            // registered for this action.
            Intent intent = new Intent("sun_tech_action_request_request_conflict_user");
            App.instance.sendBroadcast(intent);
        }else if(e.getMessage() != null && e.getMessage().contains("shutdown"))
        {
            try
            {
                XmppConnectionManager.getInstance().disconnect();
            }catch (SmackException.NotConnectedException e1)
            {
                e1.printStackTrace();
            }
            XmppConnectionManager.getInstance().reset();

            // As with the conflict case, teardown happens without a reconnect and the outcome is
            // signalled only by this broadcast.
            Intent intent = new Intent("sun_tech_action_request_system_shutdown");
            App.instance.sendBroadcast(intent);
        }else
        {
            try
            {
                XmppConnectionManager.getInstance().disconnect();
            }catch (SmackException.NotConnectedException e1)
            {
                e1.printStackTrace();
            }
            XmppConnectionManager.getInstance().reset();
            Mylog.e(tag, "连接已经关闭");
            ReconnectManager.getInstance().startReconnect();
        }

    }

    @Override
    public void reconnectingIn(int seconds)
    {
        Mylog.e(tag, "重连时间:" + seconds + "秒");
    }

    @Override
    public void reconnectionSuccessful()
    {
        Mylog.e(tag, "重连成功");
    }

    @Override
    public void reconnectionFailed(Exception e)
    {
        Mylog.e(tag, "重连失败,错误:"+e.getMessage());
    }
}
