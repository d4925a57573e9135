/*
 * Holds one group room's fields and packs five of them (address, latitude, longitude, icon, type)
 * into a JSON string kept in content, so they travel as one value. serialize builds that string
 * from the fields and deserialize reads content back into them, both using the CONTENT constant
 * names as keys.
 */
package com.priberio.qccheck.xmpp.manager.muc;

import com.priberio.qccheck.util.IDUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MultRoomInfo implements Serializable {
    public String roomId;//群组id
    public String roomName;//群组名称
    public String roomAdr;
    public String longitude; //经度
    public String latitude; //纬度
    public String level;//群组级别
    public String meberUsername;
    public String mucmembers;
    public String result;
    public String content;
    
    public String roomIcon;//图标
    public String roomType;//群组类型
    public String roomTypeName;//群组类型名称
    public String roomMaxSize;//最大人员数

    /**
     * Returns a new id from IDUtils on each call without storing it, so the caller must assign it
     * to roomId itself.
     */
    public String createRoomId(){
        return  IDUtils.generateShortUuid();
    }

    /**
     * The constant names are the JSON keys through name(), so renaming one changes the stored
     * format and older content stops being read.
     */
    public enum CONTENT{
        ADR,LONG,LAT,ICON,TYPE
    }

    public void deserialize(){
        // Null or empty content leaves every field as it is; keys that are missing or JSON null
        // are skipped too, so earlier values survive.
        if (content == null || content.length() == 0)return;
        try {
            JSONObject json = new JSONObject(content);
            if(!json.isNull(CONTENT.ADR.name())){
                roomAdr = json.getString(CONTENT.ADR.name());
            }
            if(!json.isNull(CONTENT.LAT.name())){
                latitude = json.getString(CONTENT.LAT.name());
            }
            if(!json.isNull(CONTENT.LONG.name())){
                longitude = json.getString(CONTENT.LONG.name());
            }
            if(!json.isNull(CONTENT.ICON.name())){
                roomIcon = json.getString(CONTENT.ICON.name());
            }
            if(!json.isNull(CONTENT.TYPE.name())){
                roomType = json.getString(CONTENT.TYPE.name());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String serialize(){
        JSONObject json = new JSONObject();
        try {
            // Null or empty fields are left out; for example, with only roomAdr "A" and roomType
            // "1" set, the result is an object with just the ADR and TYPE keys.
            if(roomAdr != null && roomAdr.length() >0 ) json.put(CONTENT.ADR.name(), roomAdr);
            if(latitude != null && latitude.length() >0 ) json.put(CONTENT.LAT.name(), latitude);
            if(longitude != null && longitude.length() >0 ) json.put(CONTENT.LONG.name(), longitude);
            if(roomIcon != null && roomIcon.length() >0 ) json.put(CONTENT.ICON.name(), roomIcon);
            if(roomType != null && roomType.length() >0 ) json.put(CONTENT.TYPE.name(), roomType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
