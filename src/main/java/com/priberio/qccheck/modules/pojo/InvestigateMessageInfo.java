/*
 * Holds the full record of one investigation result: id, location, shop and product names, push
 * date, status, photos, logo path and report text.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;
import java.util.List;

// 调查结果详情
public class InvestigateMessageInfo implements Serializable {
    public String id = null;
    public String location = null;
    public String shopName = null;
    public String proName = null;
    public String pushDate = null;
    public String status = null;
    public List<String> photos = null;
    public String logoPath = null;
    public String reportMessage = null;
}
