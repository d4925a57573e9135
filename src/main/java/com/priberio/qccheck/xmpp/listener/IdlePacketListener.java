/*
 * Receives stanzas and does nothing with them; the connection manager registers it for every
 * outgoing stanza.
 */
package com.priberio.qccheck.xmpp.listener;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Stanza;

public class IdlePacketListener implements PacketListener
{
    @Override
    public void processPacket(Stanza packet){}
}
