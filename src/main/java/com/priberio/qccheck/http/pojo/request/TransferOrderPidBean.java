/*
 * One code range of an order, holding vid, cid, tid and the pid bounds as strings set only through
 * setters. The sample flow reuses it as WaitSampleDetailsBean.
 */
package com.priberio.qccheck.http.pojo.request;

/**
 * 调拨单条码区间（pidMin 到 pidMax）
 */

public class TransferOrderPidBean {
    private String vid;
    private String cid;
    private String tid;
    private String pidMin;
    private String pidMax;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setPidMin(String pidMin) {
        this.pidMin = pidMin;
    }

    public void setPidMax(String pidMax) {
        this.pidMax = pidMax;
    }
}
