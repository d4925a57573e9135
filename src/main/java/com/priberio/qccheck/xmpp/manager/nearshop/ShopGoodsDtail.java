/*
 * Serializable holder pairing a goods type name with its list of ShopSpecificGoods.
 */
package com.priberio.qccheck.xmpp.manager.nearshop;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopGoodsDtail implements Serializable {

    public String shopGoodsTypeName;
    public ArrayList<ShopSpecificGoods> mSpecificGoodsList = new ArrayList<>();
}
