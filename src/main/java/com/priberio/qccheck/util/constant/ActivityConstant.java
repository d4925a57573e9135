/*
 * Gathers string constants named as keys for activity and fragment selection, together with the
 * values meant to go with them; each value matters only by its exact text.
 */
package com.priberio.qccheck.util.constant;

public class ActivityConstant {

    public static final String KEY_ACTIVITY = "key_activity";
    /********************************* 此处增加 新定义的Activity value*******************************/
    public static final String VALUE_BLUETOOTH_SCAN_CANCELLATION_ACTIVITY = "value_scancancellation";
    /**
     * These values belong with KEY_ACTIVITY; each must differ from the others so a reader of that
     * key can tell them apart.
     */
    public static final String VALUE_BLUETOOTH_SCAN_TRANSFER_ORDER_ACTIVITY = "value_transfer_order";
    public static final String VALUE_BLUETOOTH_SCAN_ACTIVATE_ACTIVITY = "value_activate";

    public static final String ACTIVITY_INFO_DATA = "activity_info_data";

    public static final String VALUE_ACTIVITY_SAMPLE = "value_activity_sample";
    public static final String VALUE_ACTIVITY_TRUN_B = "value_activity_trun_b";
    public static final String VALUE_ACTIVITY_TRUN_C = "value_activity_trun_c";
    /********************************* 此处增加 新定义的Activity value*******************************/


    //为了区分Fragment 页面跳转的时候用到key
    public static final String KEY_FRAGMENT = "key_fragment";
    /********************************* 此处增加 新定义的Fragment key*******************************/
    public static final String RECORD_FRAGMENT = "record_fragment";
    /**
     * Paired with KEY_FRAGMENT; as with the others, the exact text is what matches.
     */
    public static final String WAIT_SUBMINT_FRAGMENT = "wait_submint_fragment";

}
