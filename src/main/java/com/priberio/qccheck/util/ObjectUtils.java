/*
 * Null-tolerant helpers: equality and ordering that accept nulls, string conversion of objects
 * that may be null, and element-by-element boxing and unboxing of long and int arrays.
 */
package com.priberio.qccheck.util;

public class ObjectUtils {

    private ObjectUtils() {
        // Throwing here also stops instantiation through reflection, not only through new.
        throw new AssertionError();
    }

    /**
     * Return x == y || (x == null ? y == null : x.equals(y));
     */
    public static boolean isEquals(Object x, Object y) {
        return x == y || (x == null ? y == null : x.equals(y));
    }

    /**
     * null转换为空字符串，其他对象取其字符串形式
     */
    public static String nullStrToEmpty(Object obj) {
        String result = "";
        if (obj == null) {
            result = "";
        } else if (obj instanceof String) {
            result = (String) obj;
        } else {
            result = obj.toString();
        }
        return result;
    }

    /**
     * 长整型基本类型数组转换成长整型包装类型数组
     */
    public static Long[] transformLongArray(long[] array) {
        Long[] longArray = new Long[array.length];
        for (int i = 0; i < array.length; i++) {
            // A null array throws NullPointerException at array.length before the loop starts.
            longArray[i] = array[i];
        }
        return longArray;
    }

    /**
     * 长整型包装类型数组转换为长整型基本类型数组
     */
    public static long[] transformLongArray(Long[] array) {
        long[] longArray = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            // Unboxing a null element throws NullPointerException, and the same applies to
            // transformIntArray(Integer[]).
            longArray[i] = array[i];
        }
        return longArray;
    }

    /**
     * 整型基本类型数组转换成整型包装类型数组
     */
    public static Integer[] transformIntArray(int[] array) {
        Integer[] intArray = new Integer[array.length];
        for (int i = 0; i < array.length; i++) {
            intArray[i] = array[i];
        }
        return intArray;
    }

    /**
     * 整型包装类型数组转换为整型基本类型数组
     */
    public static int[] transformIntArray(Integer[] array) {
        int[] intArray = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            intArray[i] = array[i];
        }
        return intArray;
    }

    /**
     * 通用的比较两个对象/值大小的方法
     */
    @SuppressWarnings("unchecked")
    public static <V> int compare(V one, V two) {
        if (one == null)
            return two == null ? 0 : -1;
        // Nulls sort first: compare(null, 5) is -1, compare(3, null) is 1, and two nulls give 0;
        // otherwise one must be Comparable or a ClassCastException is thrown.
        return two == null ? 1 : ((Comparable<V>) one).compareTo(two);
    }
}
