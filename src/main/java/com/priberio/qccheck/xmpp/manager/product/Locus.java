/*
 * Holds one scan-trace entry, a date and an address text, and converts it to and from dom4j
 * elements. addValue is the single write path. It stores the string in the beanValues map under
 * its BeanProperty constant and copies it by reflection into the public field of the same name.
 * getElement writes the map out as child elements, and parseElement reads one child element back
 * through addValue. Values therefore round-trip only while element names equal the enum constant
 * names.
 */
package com.priberio.qccheck.xmpp.manager.product;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

// 扫码轨迹的xml元素类
// "date: 扫码时间"
// "adr:  扫码地点描述"
public class Locus implements Serializable {

    /**
     * Constant names serve both as field names for the reflective copy and as XML element names,
     * so renaming one side alone breaks both the field copy and parsing.
     */
    public static enum BeanProperty {
        date, adr
    };

    public String date;
    public String adr;

    /**
     * Map of every value passed to addValue; getElement serialises this map, not the public
     * fields.
     */
    private HashMap<BeanProperty, String> beanValues = new HashMap<BeanProperty, String>();

    public Locus() {
    }

    /**
     * A null or the text "null" in any letter case becomes "", so this method never stores null in
     * the map or the field. The map is written before the reflective copy, so if the copy throws,
     * the map holds the new value while the field keeps its old one.
     */
    public void addValue(BeanProperty beanProperty, String value) {
        if (value == null || "null".equalsIgnoreCase(value)) {
            value = "";
        }
        beanValues.put(beanProperty, value);

        try {
            Field field = Locus.class.getDeclaredField(beanProperty.toString());
            field.setAccessible(true);
            // Both fields of this class are String, so only the final set branch runs here. For a
            // primitive field, an empty value would make Integer.valueOf throw
            // NumberFormatException, which is an IllegalArgumentException and is swallowed below.
            if (field.getType() == int.class) {
                int valueInt = Integer.valueOf(value).intValue();
                field.setInt(this, valueInt);
            } else if (field.getType() == byte.class) {
                byte valueInt = Byte.valueOf(value).byteValue();
                field.setByte(this, valueInt);
            } else if (field.getType() == short.class) {
                short valueInt = Short.valueOf(value).shortValue();
                field.setShort(this, valueInt);
            } else if (field.getType() == long.class) {
                long valueInt = Long.valueOf(value).longValue();
                field.setLong(this, valueInt);
            } else if (field.getType() == boolean.class) {
                boolean valueInt = Boolean.valueOf(value).booleanValue();
                field.setBoolean(this, valueInt);
            } else if (field.getType() == char.class) {
                char valueInt = (char) Integer.valueOf(value).intValue();
                field.setChar(this, valueInt);
            } else if (field.getType() == float.class) {
                float valueInt = Float.valueOf(value).floatValue();
                field.setFloat(this, valueInt);
            } else if (field.getType() == double.class) {
                double valueInt = Double.valueOf(value).doubleValue();
                field.setDouble(this, valueInt);
            } else {
                field.set(this, value);
            }
        } catch (NoSuchFieldException e) {
        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Returns the map itself, so changes the caller makes show up in later getElement output.
     */
    public HashMap<BeanProperty, String> getBeanValues() {
        return beanValues;
    }

    /**
     * Replaces the map without touching date or adr, so those fields can then differ from what
     * getElement writes.
     */
    public void setBeanValues(HashMap<BeanProperty, String> beanValues) {
        this.beanValues = beanValues;
    }

    /**
     * Appends one child per map entry, named by the constant and holding its text, to the given
     * element and returns that same element. HashMap iteration order is unspecified, so the order
     * of the date and adr children is not fixed.
     */
    public Element getElement(Element parentElement) {
        Set<Map.Entry<BeanProperty, String>> mapset = beanValues.entrySet();
        for (Map.Entry<BeanProperty, String> map : mapset) {
            parentElement.addElement(map.getKey().toString()).addText(
                    map.getValue());
        }
        return parentElement;
    }

    /**
     * Takes a single child element such as <date>2001</date>. Its trimmed text is stored only when
     * the name matches a constant exactly; any other name is ignored.
     */
    public void parseElement(Element element) {
        BeanProperty[] beanProperties = BeanProperty.values();
        for (BeanProperty beanProperty : beanProperties) {
            if (beanProperty.toString().equals(element.getName())) {
                addValue(BeanProperty.valueOf(element.getName()),
                        element.getTextTrim());
                break;
            }
        }
    }

    /**
     * Demo round trip: builds five item elements under a locus root, prints the XML, then parses
     * it again and prints each item as date--adr.
     */
    public static void main(String args[]) {
        Locus bean = new Locus();
        Element pElement = DocumentHelper.createElement("locus");
        Element cElement;
        for (int i = 0; i < 5; i++) {
            cElement = DocumentHelper.createElement("item");
            // The same bean is reused, so each pass overwrites both map entries; for i = 0 the
            // item gets date 2000, and getElement adds only the two current values.
            bean.addValue(BeanProperty.date, "200" + i);
            bean.addValue(BeanProperty.adr, "示例市示例路" + i + "号");
            bean.getElement(cElement);
            pElement.add(cElement);
        }
        System.out.println(pElement.asXML());

        Document doc;
        try {
            doc = DocumentHelper.parseText(pElement.asXML());
            Element elem = doc.getRootElement();
            @SuppressWarnings("unchecked")
            List<Element> it = elem.elements();
            BeanProperty[] beanProperties = BeanProperty.values();
            for (Element element : it) {
                @SuppressWarnings("unchecked")
                List<Element> elements = element.elements();
                // A fresh bean per item, filled by the same name matching that parseElement uses,
                // so each printed line shows only that item's values.
                bean = new Locus();
                for (Element element2 : elements) {
                    for (BeanProperty beanProperty : beanProperties) {
                        if (beanProperty.toString().equals(element2.getName())) {
                            bean.addValue(
                                    BeanProperty.valueOf(element2.getName()),
                                    element2.getTextTrim());
                            break;
                        }
                    }
                }
                System.out.println(bean.date + "--" + bean.adr);

            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }
}
