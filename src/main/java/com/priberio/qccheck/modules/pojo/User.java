/*
 * Holds a user's profile and fills it either from JSON through fastjson or from a vCard XML
 * string. fromJson returns a new User and leaves this instance untouched, while deserialize writes
 * the icon, sex, signature and nick fields of this instance in place. The XML path reads child
 * elements named by PribeRio_User.Item, so those constant names define the accepted tags, and
 * fields with no matching element keep their earlier values.
 */
package com.priberio.qccheck.modules.pojo;

import com.alibaba.fastjson.JSON;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class User implements Serializable {
    /**
     * The only root element name deserialize accepts; any other root is rejected.
     */
    private final String elementName = "vCard";
    //用户名
    public String username;
    //昵称
    public String nick;
    //头像
    public String usericon;
    //签名
    public String signature;
    //性别 1:男 0:女
    public String sex;
    //备注
    public String remark;
    //二位码
    public String two_dimensional_code;

    /**
     * 性别
     *
     */
    public enum Sex {
        Female(0),            //女
        Male(1);              //男

        public int value = 0;

        private Sex(int value) {
            this.value = value;
        }
    }

    /**
     * The receiver's own fields play no part; fastjson builds and returns a separate User from the
     * text.
     */
    public User fromJson(String json){
        return JSON.parseObject(json,User.class);
    }

    /**
     * 反序列化xml
     *
     * @param xmlInfo
     * @throws Exception 如果xml格式不对，则抛出
     */
    public void deserialize(String xmlInfo) throws Exception {
        Reader stream = new StringReader(xmlInfo);

        SAXReader reader = new SAXReader();
        // 不解析外部实体
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        // Malformed XML makes read throw a dom4j DocumentException, which propagates to the caller
        // before any field is touched.
        Document doc = reader.read(stream);
        Element root = doc.getRootElement();
        // A root other than vCard, e.g. <user>, throws before any field changes.
        if (!(elementName.equals(root.getName()))) {
            throw new Exception("错误的xml格式!");
        }
        // Each element is optional: a missing one leaves its field as it was, so earlier values
        // survive a partial vCard, and present ones are stored trimmed.
        Element elemIcon = root.element(PribeRio_User.Item.ICON.name());
        if (elemIcon != null) {
            this.usericon = elemIcon.getTextTrim();
        }
        Element elemSex = root.element(PribeRio_User.Item.SEX.name());
        if (elemSex != null) {
            this.sex = elemSex.getTextTrim();
        }
        Element elemSig = root.element(PribeRio_User.Item.SIG.name());
        if (elemSig != null) {
            this.signature = elemSig.getTextTrim();
        }
        Element elemNick = root.element(PribeRio_User.Item.NICK.name());
        if (elemNick != null) {
            this.nick = elemNick.getTextTrim();
        }
    }
}
