/*
 * Serializable holder for one goods entry's name, icon and specifications text.
 */
package com.priberio.qccheck.xmpp.manager.nearshop;

import java.io.Serializable;

public class ShopSpecificGoods implements Serializable {

    public String name;
    public String icon;
    public String specifications;
}
