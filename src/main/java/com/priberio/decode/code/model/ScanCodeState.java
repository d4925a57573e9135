/*
 * Upload result states with their string codes: FAIL uses "-1", and the other states use "0" to
 * "3".
 */
package com.priberio.decode.code.model;

/**
 * 上传扫码结果的状态，NORMAL 的值同时是服务端成功的 resultCode
 */
public enum ScanCodeState {
    NORMAL("0"),
    /**
     * 查询模式扫到校验码
     */
    SEARECH_DISCERN_ERROR("1"),
    /**
     * 校验模式扫到查询码
     */
    DISCERN_SEARECH_ERROR("2"),
    CODECOPY_ERROR("3"),
    FAIL("-1");

    public String value;

    ScanCodeState(String value) {
        this.value = value;
    }
}
