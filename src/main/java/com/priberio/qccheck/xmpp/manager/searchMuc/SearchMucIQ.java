/*
 * Defines the IQ type for searching chat rooms. An outgoing request carries the criteria from
 * searchRoom, and a reply becomes a list of rooms in results. SearchMucProvider turns the reply
 * element into a string and passes it to the string constructor. That constructor parses it with
 * dom4j and adds one SearchMucRoom per item element, copying only the attributes that are present
 * and non-empty. getIQChildElementBuilder reads searchRoom only when the request is serialized.
 */
package com.priberio.qccheck.xmpp.manager.searchMuc;

import com.priberio.qccheck.util.log.Mylog;

import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Iq逻辑封装类(搜索群)
 *
 */
public class SearchMucIQ extends IQ {
    private final String tag=SearchMucIQ.class.getSimpleName();
    /**
     * May stay null. Serialization then sends an item with no attributes.
     */
    public SearchMucRoom searchRoom;
    /**
     * Both constructors create results, so callers can read results.rooms without a null check.
     */
    public SearchMucRoomList results;
    public SearchMucIQ() {
        super("query", "com.priberio.seachmuc");
        results = new SearchMucRoomList();
    }
    public SearchMucIQ(String xml){
        super("query", "com.priberio.seachmuc");
        results=new SearchMucRoomList();
        // A null or empty reply leaves results empty instead of failing.
        if (xml==null||xml.length()==0){
            return;
        }
        Mylog.e(tag, xml);
        SAXReader reader = createReader();
        try {
            Document e = reader.read(new StringReader(xml));
            Element root  = e.getRootElement();
            // Every item element adds a room, even one with no attributes. Three items always give
            // three entries, in document order.
            for (Iterator it = root.elements("item").iterator(); it.hasNext(); ) {
                Element wso = (Element) it.next();
                SearchMucRoom cur=new SearchMucRoom();

                String mucRoomId = wso.attributeValue("roomID");
                String name = wso.attributeValue("name");
                String naturalName = wso.attributeValue("naturalName");
                String description = wso.attributeValue("description");
                String subject = wso.attributeValue("subject");
                String maxUsers = wso.attributeValue("maxUsers");
                String mucmembers = wso.attributeValue("mucmembers");
                String roomTypeName = wso.attributeValue("typeName");
                String roomType = wso.attributeValue("toomType");
                // Absent or empty attributes leave the matching field null, so each field of a
                // parsed room needs its own null check.
                if (mucRoomId != null && mucRoomId.length() > 0) {
                    cur.mucRoomId = mucRoomId;
                }
                if (name != null && name.length() > 0) {
                    cur.name = name;
                }
                if (naturalName != null && naturalName.length() > 0) {
                    cur.naturalName = naturalName;
                }
                if (description != null && description.length() > 0) {
                    cur.description = description;
                }
                if (subject != null && subject.length() > 0) {
                    cur.subject = subject;
                }
                if (maxUsers != null && maxUsers.length() > 0) {
                    cur.maxUsers = maxUsers;
                }
                if (mucmembers != null && mucmembers.length() > 0) {
                    cur.mucmembers = mucmembers;
                }
                if (roomTypeName != null && roomTypeName.length() > 0) {
                    cur.roomTypeName = roomTypeName;
                }
                if (roomType != null && roomType.length() > 0) {
                    cur.roomType = roomType;
                }


                this.results.rooms.add(cur);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static SAXReader createReader() {
        SAXReader reader = new SAXReader();
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // External entities resolve to empty input, so parsing never loads a referenced
                // DTD.
                return new InputSource(new StringReader(""));
            }
        });
        return reader;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Ends the query start tag before the item child is appended.
        xml.rightAngleBracket();
        xml.append("<item");
        // Example: searchType "name" and searchValue "abc" produce <item type ="name" searchValue
        // ="abc"></item>. A null searchRoom produces <item></item>.
        if(this.searchRoom!=null) {
            if (this.searchRoom.searchType != null && this.searchRoom.searchType.length() > 0) {
                xml.append(" type =\""+StringUtils.escapeForXML(this.searchRoom.searchType)+"\"");
            }
            if (this.searchRoom.searchValue != null && this.searchRoom.searchValue.length() > 0) {
                xml.append(" searchValue  =\""+StringUtils.escapeForXML(this.searchRoom.searchValue) +"\"");
            }
            if (this.searchRoom.mucRoomId != null && this.searchRoom.mucRoomId.length() > 0) {
                xml.append(" roomId =\""+StringUtils.escapeForXML(this.searchRoom.mucRoomId)+"\"");
            }
        }
        xml.append(">");
        xml.append("</item>");
        return xml;
    }
}
