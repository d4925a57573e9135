/*
 * Holds search results in a list that is created empty, so adding needs no null check.
 */
package com.priberio.qccheck.xmpp.manager.searchMuc;

import java.util.ArrayList;

/**
 * 群list
 *
 */

public class SearchMucRoomList {
    public SearchMucRoomList() {
        rooms=new ArrayList<SearchMucRoom>();
    }
    public ArrayList<SearchMucRoom> rooms;
}
