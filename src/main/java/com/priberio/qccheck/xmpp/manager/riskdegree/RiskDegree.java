/*
 * Serializable record for a project's risk level plus a location given as longitude, latitude and
 * address text.
 */
package com.priberio.qccheck.xmpp.manager.riskdegree;

import java.io.Serializable;

/**
 * 风险等级实体类
 *
 */
public class RiskDegree implements Serializable {
    public String pro_id ;     //项目id
    public String degree  ;    //风险等级
    public String locationX ;  //定位经度
    public String locationY;   //定位纬度
    public String location_adr ;  //定位地址
}
