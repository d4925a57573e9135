/*
 * Plain serialisable holder of scan-request data in public fields; osversion starts as the empty
 * string, the other strings start as null and the int scantype starts at 0.
 */
package com.priberio.qccheck.xmpp.manager.product;

import java.io.Serializable;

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
    public 	int	scantype;
    public String type;
    public String code;
    public String counterfeit;
    public String timestamp;
    public String lang;
    public String suntechkey;

}
