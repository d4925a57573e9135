/*
 * Holds the rooms parsed from one room-list reply, in the order their item elements appear.
 */
package com.priberio.qccheck.xmpp.manager.muc;

import java.util.ArrayList;

public class RoomList {

    public ArrayList<MultRoomInfo> rooms = new ArrayList<>();
}
