/*
 * Serializable holder for ScanLog entries filled by ScanLogQueryIQ. The list starts empty.
 */
package com.priberio.qccheck.xmpp.manager.ScanLog;

import java.io.Serializable;
import java.util.ArrayList;

//扫描记录
public class ScanLogs implements Serializable {

    public String pcode;
    public ArrayList<ScanLog> scanLoglist = new ArrayList<>();

}
