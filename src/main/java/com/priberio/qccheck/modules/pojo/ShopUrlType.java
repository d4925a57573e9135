/*
 * Enumerates shop page link types, each carrying a fixed int code from 1 to 6 in declaration
 * order.
 */
package com.priberio.qccheck.modules.pojo;

public enum ShopUrlType {
    REDPACKET(1),
    LOTTERY(2),
    READPACKETLOGS(3),
    LOITERYLOGS(4),
    CREDITLOGS(5),
    CREDITLOG(6);

    public int value=0;
    private ShopUrlType(int value){
        this.value = value;
    }
}
