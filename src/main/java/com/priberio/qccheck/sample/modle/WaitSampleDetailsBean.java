/*
 * One code range of a sample batch (pidList item): vid, cid, tid and the pid range pidMin..pidMax.
 */
package com.priberio.qccheck.sample.modle;

public class WaitSampleDetailsBean {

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
