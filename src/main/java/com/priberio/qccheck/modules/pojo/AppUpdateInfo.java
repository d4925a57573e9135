/*
 * Holds an app version reply: numeric code, message, version, date, download URL, forced-update
 * flag and description.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

public class AppUpdateInfo implements Serializable {
    public int code=0;
    public String msg=null;
    public String version = null;
    public String date = null;
    public String url = null;
    /**
     * forcedupdate is kept as text and defaults to "0".
     */
    public String forcedupdate = "0";
    public String desc = null;
}
