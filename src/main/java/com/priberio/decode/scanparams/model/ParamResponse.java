/*
 * Keeps resultCode, message and data as plain strings with no parsing or checks; every field is
 * null until set, and data has to be decoded separately.
 */
package com.priberio.decode.scanparams.model;

/**
 * 读码参数响应（scan/params），data为Data的JSON字符串
 */
public class ParamResponse {
    private String resultCode;
    private String message;
    private String data;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
