/*
 * Serializable record of one user's id, nickname, icon URL and gender, each starting as null.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

public class WeiboUsersInfor implements Serializable {
    public String id = null;
    public String nickName = null;
    public String iconUrl = null;
    public String gender = null;

}
