/*
 * Holds a company's points summary as null-defaulting strings: logo path, name, id, expiry date
 * and latest points, plus the py, start, end and cantocash values.
 */
package com.priberio.qccheck.core.http.HttpClass;

import java.io.Serializable;

// 对应服务器返回的 data
public class CompanyIntegralInfo implements Serializable {
    public String logoPath=null;
    public String companyName =null;
    public String companyId =null;
    public String expireDate =null;
    public String lastIntegral =null;
    public String py =null;
    public String start = null;
    public String end = null;
    public String cantocash = null;
}
