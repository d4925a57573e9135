/*
 * Names a Bluetooth service and keeps its type as the int value of a BlueToothType constant, 1, 2
 * or 3.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

public class BlueToothServiceInfo implements Serializable {
    // 蓝牙类型
    //类型1:安卓，
    //类型2:苹果，
    //类型3:一体机蓝牙
    public enum BlueToothType {
        ANDROID(1),
        APPLE(2),
        BLUETOOTH(3);
        public int value;
        BlueToothType(int nValue) {
            this.value = nValue;
        }
    }
    public String blueToothName;
    /**
     * The type is a plain int, so an unset object reads 0, which no constant uses.
     */
    public int blueToothType;
}
