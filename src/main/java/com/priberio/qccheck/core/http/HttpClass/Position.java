/*
 * Holds an x and y coordinate pair as floats, both starting at 0.
 */
package com.priberio.qccheck.core.http.HttpClass;

import java.io.Serializable;

public class Position implements Serializable {
    public float xPoint=0;
    public float yPoint=0;
}
