/*
 * Holds the NearShop an outgoing query is built from and the list parsed from a reply.
 */
package com.priberio.qccheck.xmpp.manager.nearshop;

import java.io.Serializable;
import java.util.ArrayList;

public class NearShopParent implements Serializable {

    public NearShop nearShop = new NearShop();
    public ArrayList<NearShop> list = new ArrayList<>();
}
