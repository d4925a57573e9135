/*
 * Plain serializable record of shop details, location and message fields; NearShopIq fills it from
 * reply attributes and reads it to build outgoing queries. Every field is a String, including
 * distance, coordinates and counts.
 */
package com.priberio.qccheck.xmpp.manager.nearshop;

import java.io.Serializable;

public class NearShop implements Serializable {
    public String shopId;//商家id
    public String distance;//商家距离
    public String shopCode;//商家编号
    public String shopName;//商家名称
    public String typeName;
    public String typelist;
    public String province;//省份
    public String adr; // 商家地址
    public String longitude; //经度
    public String latitude; //纬度

    public String logoPath; //商家 图标

    public static enum Unname {
        visible("0"),
        invisible("1");

        /**
         * The string form of each constant; unname is a plain String field, so nothing ties its
         * value to these constants.
         */
        public String value;

        private Unname(String value) {
            this.value = value;
        }
    }

    public static enum Style {
        nearshop, person, shopprise
    }

    /**
     * Stored as text and sent as the style attribute; nothing here checks it against Style.
     */
    public String style;
    public String unname;//是否匿名
    public String remarks;
    public String start;//开始时间
    public String end;//结束时间

    public String code;//商家编号
    public String content;
    public String date;//时间
    public String result;

    public String username;
    public String likeCount;
    public String reportCount;

}
