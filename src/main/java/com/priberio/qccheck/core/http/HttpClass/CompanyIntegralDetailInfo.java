/*
 * One points entry with its name, date and points amount, all kept as text and null by default.
 */
package com.priberio.qccheck.core.http.HttpClass;

import java.io.Serializable;

// 对应服务器返回的 CompanyIntegralInfo 详情部分
public class CompanyIntegralDetailInfo implements Serializable {
    public String integralName=null;
    public String date=null;
    public String integral=null;
}
