/*
 * Mutable bean for a batch awaiting submission. It holds the type number, operator, factory code,
 * grade, remark and a list of per-item details, all read and written through plain getters and
 * setters.
 */
package com.priberio.qccheck.sample.modle;

import java.util.List;

public class WaitSampleBean {

    private String typeNum;
    private String operator;
    private String factoryCode;
    private String cgrade;
    private String remark;
    /**
     * Per-item details of the batch. The setter stores the caller's list reference and the getter
     * returns it, so later changes to that list show through.
     */
    private List<WaitSampleDetailsBean> pidList;

    public String getTypeNum() {
        return typeNum;
    }

    public void setTypeNum(String typeNum) {
        this.typeNum = typeNum;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCgrade() {
        return cgrade;
    }

    public void setCgrade(String cgrade) {
        this.cgrade = cgrade;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<WaitSampleDetailsBean> getPidList() {
        return pidList;
    }

    public void setPidList(List<WaitSampleDetailsBean> pidList) {
        this.pidList = pidList;
    }

    public String getFactoryCode() {
        return factoryCode;
    }

    public void setFactoryCode(String factoryCode) {
        this.factoryCode = factoryCode;
    }
}
