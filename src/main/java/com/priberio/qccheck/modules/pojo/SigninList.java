/*
 * Holds a consecutive sign-in day count and a list of entries, each with a data and a state
 * string.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;
import java.util.List;

public class SigninList implements Serializable {
    public String continuousSiginCount =null; //连续签到天数
    public List<SiginDataState> list=null;
    /**
     * The entry type is a private inner class, so only this class can name it.
     */
    private class SiginDataState implements Serializable {
        public String data = null;
        public String state = null;
    }
}
