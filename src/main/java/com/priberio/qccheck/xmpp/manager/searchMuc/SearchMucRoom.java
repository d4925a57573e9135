/*
 * Serializable room record. searchType, searchValue and mucRoomId describe a search request, while
 * name through roomType hold the attributes that SearchMucIQ copies from a reply item.
 */
package com.priberio.qccheck.xmpp.manager.searchMuc;

import java.io.Serializable;

/**
 * 搜索群 实体类
 *
 */
public class SearchMucRoom implements Serializable {
    public SearchMucRoom() {
    }
    public String mucRoomId ;     //群房间jid
    public String searchType  ;   //搜索类型
    public String searchValue ;  //搜索id或名称
    public String result;
    public String name;
    public String naturalName;
    public String description;
    public String subject;
    public String maxUsers;
    public String mucmembers;
    public String roomTypeName;
    public String roomType;
    public  static  enum SearchType{
        ALL,    //全模糊
        SIGER,  //群id搜索
        LIKE;   //群简单模糊

    }


}
