/*
 * Holds a name and a type string, both null until set.
 */
package com.priberio.qccheck.core.http.HttpClass;

import java.io.Serializable;

public class CampTypeInfo implements Serializable {
    public String name=null;
    public String type=null;
}
