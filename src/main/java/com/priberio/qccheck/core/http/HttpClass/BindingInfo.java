/*
 * Holds a phone number and email pair, both null until set.
 */
package com.priberio.qccheck.core.http.HttpClass;

import java.io.Serializable;

public class BindingInfo implements Serializable {
    public String phoneNumber =null;
    public String email =null;
}
