/*
 * Holds one scan submission: user id, operation type, the vid and cid values and the list of
 * scanned code entries, exposed through plain getters and setters.
 */
package com.priberio.qccheck.http.pojo.request;

import java.util.ArrayList;

/**
 *扫描外层实体类
 */

public class WaitDateBean {
    private String userid;//当前用户id
    private String opType;//操作类型
    private String vid;//单号
    private String cid;//扫描项转id

    /**
     * The list is not created here; getCodes returns null until setCodes is called, and the setter
     * keeps the caller's list reference.
     */
    private ArrayList<WaitDateDetailsBean> codes;//条码列表

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public ArrayList<WaitDateDetailsBean> getCodes() {
        return codes;
    }

    public void setCodes(ArrayList<WaitDateDetailsBean> codes) {
        this.codes = codes;
    }

    @Override
    public String toString() {
        // The list prints through ArrayList's own toString, so each entry's format appears inline,
        // and a null list prints as "null".
        return "WaitDateBean{" +
                "userid='" + userid + '\'' +
                ", opType='" + opType + '\'' +
                ", vid='" + vid + '\'' +
                ", cid='" + cid + '\'' +
                ", codes=" + codes +
                '}';
    }
}
