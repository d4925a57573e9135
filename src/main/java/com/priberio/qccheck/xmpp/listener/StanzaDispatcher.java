/*
 * Routes every incoming stanza to a singleton handler chosen by type: presences, messages and IQs
 * each go to their own manager, and any other stanza is only logged. It is registered as an async
 * listener, so the handlers run on Smack's listener threads, not the UI thread.
 */
package com.priberio.qccheck.xmpp.listener;

import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.xmpp.manager.IqManager;
import com.priberio.qccheck.xmpp.manager.MessageManager;
import com.priberio.qccheck.xmpp.manager.PresenceManager;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

public class StanzaDispatcher implements StanzaListener
{
    private static final String tag = "d";

    @Override
    public void processPacket(Stanza stanza)
    {
        // The full XML of every stanza is serialized and logged at debug level before dispatch.
        final String chardata = stanza.toXML().toString();
        Mylog.d(tag, chardata);

        // The checks run in order and each branch returns, so a stanza reaches at most one
        // handler.
        if (stanza instanceof Presence)
        {
            PresenceManager.getInstance().handlePresence((Presence) stanza);
            return;
        }

        if (stanza instanceof Message)
        {
            MessageManager.getInstance().handleMessage((Message) stanza);
            return;
        }
        if (stanza instanceof IQ)
        {
            IqManager.getInstance().handleIq((IQ) stanza);
            return;
        }
    }
}
