/*
 * Carries a room query in the com.priberio.userromms namespace in both directions. Outgoing, the
 * no-argument constructor plus a filled roomResult produce a query holding one item element;
 * incoming, RoomListProvider passes the raw query XML to the string constructor, which adds one
 * MultRoomInfo per item to roomList and sets roomResult when an item carries a result attribute.
 */
package com.priberio.qccheck.xmpp.manager.muc;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class RoomListIq extends IQ {

    public RoomList roomList = new RoomList();
    public MultRoomInfo roomResult;
  
    public RoomListIq() {
        super("query", "com.priberio.userromms");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag first so the item nests inside it; with roomResult null the
        // query is sent empty.
        xml.rightAngleBracket();
      
        if(null != roomResult){
            xml.append("<item");
            // Only non-empty values become attributes, e.g. roomId "r1" and meberUsername "bob"
            // give <item roomId ="r1" meberUsername  ="bob"></item>.
            if(roomResult.roomId !=null && roomResult.roomId.length()>0){
                xml.append(" roomId =\"" + StringUtils.escapeForXML(roomResult.roomId) + "\"");
            }
            if(roomResult.meberUsername !=null && roomResult.meberUsername.length()>0){
                xml.append(" meberUsername  =\"" + StringUtils.escapeForXML(roomResult.meberUsername) + "\"");
            }
            xml.append(">");
            xml.append("</item>");
        }
        return xml;
    }

    public RoomListIq(String xml) {
        super("query", "com.priberio.userromms");
        if (xml == null || xml.length() == 0) return;
        SAXReader reader = new SAXReader();

        try {
            // Refuses any DOCTYPE in the received text, so no external entities are resolved while
            // parsing.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            Document document = reader.read(new StringReader(xml));
            Element rootElement = document.getRootElement();
          
            @SuppressWarnings("unchecked") List<Element> sElementList = rootElement.elements("item");

            for (Element e : sElementList) {
                MultRoomInfo room = new MultRoomInfo();
                if(e.attributeValue("account") != null){
                    e.attributeValue("account").length();
  
                }
                if(e.attributeValue("name") != null && e.attributeValue("name").length() > 0){
                    room.roomName  = e.attributeValue("name");
                }
              
                // The item's text content, not an attribute, becomes the room id.
                if(e.getText() != null && e.getText().length() > 0){
                    room.roomId = e.getText();
                }
                if(e.attributeValue("desc") != null && e.attributeValue("desc").length() > 0){
                    // desc is read as the JSON that MultRoomInfo.serialize writes, filling
                    // address, coordinates, icon and type.
                    room.content = e.attributeValue("desc");
                    room.deserialize();
                }
                if(e.attributeValue("result") != null && e.attributeValue("result").length() > 0){
                    // A fresh roomResult is made for each item that has a result, so the last such
                    // item wins.
                    roomResult = new MultRoomInfo();
                    roomResult.result = e.attributeValue("result");
                }
                roomList.rooms.add(room);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
