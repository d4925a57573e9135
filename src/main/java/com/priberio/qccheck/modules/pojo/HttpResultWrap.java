/*
 * Wraps a request's integer result code, which stays 0 until set, with RESULT_OK (200) as the
 * success value to compare against.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

public class HttpResultWrap implements Serializable {
    /**
     * A fixed serialVersionUID keeps the stream id stable instead of one computed from the class
     * shape.
     */
    private static final long serialVersionUID = -3498981987799174708L;

    public static final int RESULT_OK = 200;   //成功
    private int resultCode = 0;// 请求返回的代码,默认：0


    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "HttpResultWrap [resultCode=" + resultCode + "]";
    }
}
