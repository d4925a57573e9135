/*
 * One code range of a sample batch (pidList item): the same vid, cid, tid and pidMin..pidMax as a
 * range of a transfer order.
 */
package com.priberio.qccheck.sample.modle;

import com.priberio.qccheck.http.pojo.request.TransferOrderPidBean;

public class WaitSampleDetailsBean extends TransferOrderPidBean {
}
