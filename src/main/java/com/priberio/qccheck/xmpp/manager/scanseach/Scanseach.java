package com.priberio.qccheck.xmpp.manager.scanseach;

import java.io.Serializable;

/**
 * 扫描搜索实体类
 *
 */
public class Scanseach implements Serializable {
    /**
     * Plain data holder; fields are public and may be null.
     */
    public String adr ;     //地址
    public String Content  ;    //内容
    public String LocationX ;  //定位经度
    public String LocationY;   //定位纬度
	public String TxDate;  //日期
	public String UpDateBy ;  //更新人
	public String Reporter;  //提交人
	public String CompanyID;  //公司id
    
}
