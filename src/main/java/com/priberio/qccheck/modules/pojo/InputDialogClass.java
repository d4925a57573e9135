/*
 * Groups the texts and visibility flags for an input dialog: a title, two inputs with hints, two
 * button labels, a device name, a text view and a remark.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

/**
 * 将alertDialog中用到的字符串组合成类
 */
public class InputDialogClass implements Serializable {
    public String title = "";

    public String input1 = "";
    /**
     * The Gone flags are boxed Booleans; both inputs and the device name start visible, while the
     * text view starts hidden.
     */
    public Boolean isInput1Gone = false;
    public String input1Hint = "";

    public String input2 = "";
    public Boolean isInput2Gone = false;
    public String input2Hint = "";

    public String leftButtonText = "";
    public String rightButtonText = "";

    public String deviceName = "";
    public Boolean isDeviceNameGone = false;

    public Boolean isTextViewGone = true;
    public String textViewContext="";
    public String remark = "";
}
