/*
 * One row of a company points list: logo, company name and id, expiry date and latest points, all
 * as text.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

// 查询自己的"共赢积分列表"
public class CompanyIntegralListItem implements Serializable {
    public String logoPath=null;
    public String companyName =null;
    public String companyId =null;
    public String expireDate =null;
    public String lastIntegral =null;
}
