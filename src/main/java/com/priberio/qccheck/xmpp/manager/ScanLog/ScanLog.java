/*
 * Plain serializable record for one scan entry. ScanLogQueryIQ fills it from reply attributes and
 * reads its id, start, end and companyID when building a request.
 */
package com.priberio.qccheck.xmpp.manager.ScanLog;

import com.priberio.qccheck.modules.pojo.User;

import java.io.Serializable;

//扫描记录
public class ScanLog implements Serializable {

    public String id;
    public String locationx;//x坐标
    public String locationy;//y坐标
    public String Locationadr;//地址
    public String Txdate;//记录时间
    public String Usercode;//用户id
    public User user;//二维码记录的用户
    public String image;
    public String locationAddress;//位置
    public String companyID;
    public String start;
    public String end;
}
