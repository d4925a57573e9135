/*
 * Holds the cid and vid strings read from a code marker, both null until set.
 */
package com.priberio.decode.code.model;

/**
 * 码标记中的 cid / vid
 */
public class Code {
    private String cid;
    private String vid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
