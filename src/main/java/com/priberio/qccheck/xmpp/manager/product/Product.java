/*
 * Carries the product information from an anti-counterfeit query result, together with the
 * location fields sent in a query. ProductQueryIQ fills values by assigning the public fields
 * directly. addValue instead keeps a BeanProperty-keyed map and copies each value by reflection
 * into the field of the same name. The tag constant names the query element, both when the IQ is
 * built and when ProductQueryProvider looks for its end.
 */
package com.priberio.qccheck.xmpp.manager.product;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;

// 查询返回的防伪产品信息
public class Product implements Serializable {

    public static final String xmlns = "http://company.example/securitycheck";
    /**
     * ProductQueryProvider stops reading at the first end tag with this name, so it must match the
     * element the result arrives in.
     */
    public static final String tag = "query";
    private final String rootName = "product";

    /**
     * Only id, name, searchCount, unit and date have fields of the same name. For the other
     * constants addValue fills only the map, because the field lookup throws NoSuchFieldException,
     * which is swallowed.
     */
    public enum BeanProperty {
        id,
        photos,
        name,

        /**
         * 查询次数
         */
        searchCount,

        type,

        level,

        qcadr,
        unit,
        date,
        batch,
        price,
        locus
    }

    /**
     * Result codes held as strings: two success codes, 0 and 6, and one failure code, 1.
     */
    public static enum CheckResult {
        SUCCESS_0("0"),
        FAIL("1"),
        SUCCESS_6("6"),;

        public String value;

        CheckResult(String value) {
            this.value = value;
        }
    }

    public static enum ResultType {

        /**
         * 正品
         */
        Normal,

        /**
         * 黑名单
         */
        BlackList,

        /**
         * 无商品信息
         */
        NoItem,

        /**
         * 伪品
         */
        Abnormal,

        /**
         * 无法识别
         */
        ReadFail,
        NoInfo,
    }

    /**
     * Code-type flags as strings: 0 for ONE and 1 for MORE.
     */
    public enum CodeType {
        ONE("0"),
        MORE("1");

        public String value;

        CodeType(String value) {
            this.value = value;
        }
    }

    /**
     * ProductQueryIQ assigns many of these fields directly from item attributes; any it does not
     * set stay null.
     */
    public String photopath;
    public String code;
    public String codetype;
    public String result;
    public String id;
    public String name;
    public String expandinfo;
    public String adrCount;
    public String searchCount;
    public String unit;
    public String date;
    public String content;

    public String companyId;
    public String counterfeit;

    public String interflow;

    public String suntechkey;

    /**
     * 风险值
     */
    public String risk;
    /**
     * 扫码积分
     */
    public String scan_integral;
    public String province;
    /**
     * 经度
     */
    public String location_x;
    /**
     * 纬度
     */
    public String location_y;
    /**
     * 位置信息
     */
    public String location_adr;
    public String imageUrl;

    /**
     * The only primitive field. No BeanProperty constant names it, so addValue never reaches it,
     * and it stays 0 unless assigned directly.
     */
    public int scanMode;
    public String scanType;

    private HashMap<BeanProperty, String> beanValues;

    public Product() {
        beanValues = new HashMap<BeanProperty, String>();
    }

    /**
     * Works like the other beans: null or "null" becomes "", the map is written first, then the
     * matching field by reflection. For example, addValue(price, "9.9") fills only the map, while
     * addValue(name, null) sets both the map entry and name to "".
     */
    public void addValue(BeanProperty beanProperty, String value) {
        if (value == null || "null".equalsIgnoreCase(value)) {
            value = "";
        }
        beanValues.put(beanProperty, value);

        try {
            Field field = Product.class.getDeclaredField(beanProperty.toString());
            field.setAccessible(true);
            // Every field reachable through BeanProperty is a String, so the final set branch is
            // the one taken. The numeric branches would throw NumberFormatException on "", which
            // is caught as IllegalArgumentException.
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
}
