/*
 * Callback for reporting an upload's action id, result code and message.
 */
package com.priberio.qccheck.util.FileManager;

public interface FileListener {
    public void onUpload(int action,int code,String msg);
}
