/*
 * Holds one product-photo entry under the single property item and maps it to and from dom4j
 * elements. addValue stores each value in the beanValues map and, by reflection, in the public
 * field named like the constant. getElement writes the map out as children of a given element, and
 * parseElement reads one child back through addValue.
 */
package com.priberio.qccheck.xmpp.manager.product;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

// 产品图片列表的xml元素类
// "item: 图片项"
public class Photo implements Serializable {

    /**
     * The only constant; its name must match both the item field and the XML element name.
     */
    public static enum BeanProperty {
        item
    };

    public String item;

    private HashMap<BeanProperty, String> beanValues = new HashMap<BeanProperty, String>();

    public Photo() {
    }

    /**
     * Null or "null" in any case turns into "". The map entry is written first, so it holds the
     * value even if the reflective field copy fails.
     */
    public void addValue(BeanProperty beanProperty, String value) {
        if (value == null || "null".equalsIgnoreCase(value)) {
            value = "";
        }
        beanValues.put(beanProperty, value);

        try {
            Field field = Photo.class.getDeclaredField(beanProperty.toString());
            field.setAccessible(true);
            // The item field is a String, so only the final set branch runs here. A failed lookup
            // or conversion is swallowed and leaves the field as it was.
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
     * Returns the map itself rather than a copy.
     */
    public HashMap<BeanProperty, String> getBeanValues() {
        return beanValues;
    }

    public void setBeanValues(HashMap<BeanProperty, String> beanValues) {
        this.beanValues = beanValues;
    }

    /**
     * Adds one item child with the stored text if a value has been set and none otherwise, then
     * returns the element passed in.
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
     * Only an element named exactly item is read; its trimmed text goes through addValue, and
     * other names are ignored.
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
}
