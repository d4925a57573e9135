/*
 * Lazily creates one shared instance and, through printHostedRooms, asks the multi-user chat
 * service at AppGlobals.conferenceHost for its hosted rooms over the connection held by
 * XmppConnectionManager, logging each room's name and JID. Errors are only printed, so callers get
 * neither a result nor an exception back.
 */
package com.priberio.qccheck.xmpp.manager.muc;

import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.xmpp.manager.XmppConnectionManager;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class MucRoomManager {
    private static MucRoomManager instance;
    private final String tag = MucRoomManager.class.getSimpleName();
    private ArrayList<Object> rooms = new ArrayList<>();

    /**
     * Builds the instance on the first call and returns that same object on later calls.
     */
    public static MucRoomManager getInstance(){
        if(instance == null){
            instance = new MucRoomManager();
        }
        return instance;
    }


    public void printHostedRooms(){
        try {
            Collection<HostedRoom> hostedRooms;
            // Blocks on a service-discovery request; a timeout, a dropped connection or an error
            // reply lands in one of the catch blocks below, and nothing is logged.
            hostedRooms = MultiUserChatManager.getInstanceFor(XmppConnectionManager.getInstance().getConnection()).getHostedRooms(AppGlobals.conferenceHost);
            for (HostedRoom e : hostedRooms) {
                Mylog.e(tag, "名字："+ e.getName() + " - ID:" + e.getJid());
            }

        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        }
    }
}
