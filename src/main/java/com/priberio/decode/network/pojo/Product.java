package com.priberio.decode.network.pojo;

import java.io.Serializable;

/**
 * 扫码的产品信息（与 qccheck 的 xmpp product.Product 同形）
 */
public class Product implements Serializable {
    public String id;
    public String counterfeit;
    public String suntechkey;
    /**
     * 经度
     */
    public String location_x;
    /**
     * 纬度
     */
    public String location_y;
    /**
     * 位置信息
     */
    public String location_adr;
    public int scanMode;
    public String scanType;
}
