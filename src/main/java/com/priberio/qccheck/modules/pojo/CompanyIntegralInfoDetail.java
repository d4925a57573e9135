/*
 * Holds one company's points detail: logo path, expiry date, total points and a list of per-item
 * entries.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;
import java.util.List;

// 查询某个公司的 "明细"
public class CompanyIntegralInfoDetail implements Serializable {
    public String logoPath=null;
    public String expireDate =null;
    public String companyIntegral =null;

    // 我的共赢积分列表
    public List<IntegralInfo> list=null;

    /**
     * IntegralInfo is a private inner class, so only this class can name the element type of list.
     */
    private class IntegralInfo implements Serializable {
        public String integralName=null;
        public String date=null;
        public String integral=null;
    }
}
