/*
 * One row of the investigation result list, with the same fields as the full record except photos
 * and report text.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

 // 调查结果列表（收到的消息）
public class InvestigateMessageListItem implements Serializable {
    public String id = null;  // 调查结果id
    public String location = null;
    public String shopName = null;
    public String proName = null;
    public String pushDate = null;
    public String status = null;
    public String logoPath = null; // 公司图片地址
}
