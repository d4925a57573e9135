/*
 * Request body of a transfer-order upload: the brand order number, the operator, the transfer
 * type, the factory code and the list of code ranges to move, set only through setters.
 */
package com.priberio.qccheck.http.pojo.request;

import java.util.List;

/**
 * 调拨单上传实体类（jsonString）
 */

public class TransferOrderBean {
    private String brandOrderInto;//品牌订单号
    private String operator;//操作人(用户id)
    private String transferType;//调拨类型 NORMAL / BGRADE
    private String factoryCode;//厂家代码
    /**
     * Each item is one range of codes sharing vid, cid and tid; the list reference is stored as
     * given, so later changes to that list show here.
     */
    private List<TransferOrderPidBean> pidList;//条码区间列表

    public void setBrandOrderInto(String brandOrderInto) {
        this.brandOrderInto = brandOrderInto;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public void setFactoryCode(String factoryCode) {
        this.factoryCode = factoryCode;
    }

    public void setPidList(List<TransferOrderPidBean> pidList) {
        this.pidList = pidList;
    }
}
