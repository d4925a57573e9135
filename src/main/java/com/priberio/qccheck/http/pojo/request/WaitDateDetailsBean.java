/*
 * One scanned code in a codes list: its tid and pid plus the batch id of the submission it belongs
 * to.
 */
package com.priberio.qccheck.http.pojo.request;

/**
 *扫描条码明细实体类（codes 列表的一项）
 */

public class WaitDateDetailsBean {
    private String tid;
    private String pid;
    private String batchId;//批次号(提交时间 ms)

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }
}
