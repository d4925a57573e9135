package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

/**
 * Cached device-model check result, stored as JSON under StoragePaths.CHECK_MACHINE_KEY; delayTime
 * is when the code was fetched (ms).
 */
public class CheckModel implements Serializable {
    private String code;
    private long delayTime;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }
}
