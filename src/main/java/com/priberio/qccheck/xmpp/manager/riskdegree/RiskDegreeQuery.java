/*
 * Defines one IQ type in the risk-degree namespace that serves both directions. For an outgoing
 * request, a caller fills the public riskDegree fields and getIQChildElementBuilder writes them as
 * attributes of a single item element. For an incoming reply, the string constructor, fed by
 * RiskDegreeProvider, parses the XML and copies only the Degree attribute into riskDegree.degree.
 * The other fields stay null on replies.
 */
package com.priberio.qccheck.xmpp.manager.riskdegree;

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
 * Iq逻辑封装类
 *
 */
public class RiskDegreeQuery extends IQ {
    private final String tag=RiskDegreeQuery.class.getSimpleName();
    public RiskDegree riskDegree;
    private String xml="";
    public RiskDegreeQuery() {
        super("query", "com.risk.im.openfire.riskdegree");
        riskDegree= new RiskDegree();
    }
    public RiskDegreeQuery(String xml){
        super("query", "com.risk.im.openfire.riskdegree");
        Mylog.e(tag,xml);
        // riskDegree is created before the empty-input check, so it is never null even when xml is
        // null or empty.
        riskDegree = new RiskDegree();
        if (xml==null||xml.length()==0){
            return;
        }
        this.xml=xml;
        SAXReader reader = createReader();
        try {
            Document e = reader.read(new StringReader(this.xml));
            Element root  = e.getRootElement();
            // With several item elements, each non-empty Degree overwrites the previous one, so
            // the last one wins. Items without the attribute leave the value unchanged.
            for (Iterator it = root.elements("item").iterator(); it.hasNext(); ) {
                Element wso = (Element) it.next();
                String degree = wso.attributeValue("Degree");
                if (degree != null && degree.length() > 0) {
                    this.riskDegree.degree = degree;
                }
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
                // Every external entity resolves to empty input, so a DOCTYPE reference never
                // triggers a fetch.
                return new InputSource(new StringReader(""));
            }
        });
        return reader;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag that the builder opened before the item child is appended.
        xml.rightAngleBracket();
        xml.append("<item ");
        // Each attribute is written only when its field is non-empty. For example, pro_id "7"
        // alone yields <item  id ="7"></item>.
        if(riskDegree.pro_id != null && riskDegree.pro_id.length()>0){
            xml.append(" id =\""+StringUtils.escapeForXML(riskDegree.pro_id)+"\"");
        }
        if(riskDegree.locationX != null && riskDegree.locationX.length()>0){
            xml.append(" LocationX =\""+StringUtils.escapeForXML(riskDegree.locationX) +"\"");
        }
        if(riskDegree.locationY != null && riskDegree.locationY.length()>0){
            xml.append(" LocationY =\""+StringUtils.escapeForXML(riskDegree.locationY)+"\"");
        }
        if(riskDegree.location_adr != null && riskDegree.location_adr.length()>0){
            xml.append(" Location_adr =\""+StringUtils.escapeForXML(riskDegree.location_adr)+"\"");
        }
        xml.append(">");
        xml.append("</item>");
        return xml;
    }


}
