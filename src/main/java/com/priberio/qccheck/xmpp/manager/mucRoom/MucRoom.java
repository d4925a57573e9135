/*
 * Plain serializable holder for a group room's id, names, type and result, with no behaviour of
 * its own.
 */
package com.priberio.qccheck.xmpp.manager.mucRoom;

import java.io.Serializable;

public class MucRoom implements Serializable {
    public String mucRoomId;//群组id 
    public String name;//群组名称
    public String naturalName;//群组自然命名
    
    public String result;
    public String roomType;//群组类型
    public String roomTypeName;//群组类型名称

}
