/*
 * Holds one feed item: the poster's username, nickname and logo path, a list of photo strings and
 * a date string.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;
import java.util.List;

/** 动态信息 */
public class HomepageListItem implements Serializable {
    public String userName = null;
    public String nick = null;
    public String logoPath = null;
    public List<String> photos = null;
    public String date = null;
}
