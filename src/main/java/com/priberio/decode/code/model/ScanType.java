/*
 * Scan modes with int codes 0, 1 and 2, read through getValue().
 */
package com.priberio.decode.code.model;

/**
 * 扫码模式
 */
public enum ScanType {
    /**
     * 查询码（溯源）
     */
    tracing(0),
    /**
     * 校验码（鉴伪）
     */
    authenticIdentification(1),
    /**
     * 二维码
     */
    qr(2);

    private int value;

    ScanType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
