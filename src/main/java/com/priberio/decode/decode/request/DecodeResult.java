/*
 * Holds one decoded result: the code text, its ScanType and a timestamp, in plain fields with no
 * checks, so code and scanType stay null and timestamp zero until set.
 */
package com.priberio.decode.decode.request;

import com.priberio.decode.code.model.ScanType;

public class DecodeResult {
    private String code;

    private ScanType scanType;

    private long timestamp;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ScanType getScanType() {
        return scanType;
    }

    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
