package com.priberio.decode.network.pojo;

import java.io.Serializable;

/**
 * 扫码上传数据（与 qccheck 的 xmpp product.NewProduct 同形）
 */
public class NewProduct implements Serializable {

    public String userid;
    public String lat;
    public String lon;
    public String addr;
    public String imei;
    public String model;
    public String brand;
    public String osversion = "";
    public String ostype;
    public String packgename;
    public int scantype;
    public String type;
    public String code;
    public String counterfeit;
    public String timestamp;
    public String lang;
    public String suntechkey;

}
