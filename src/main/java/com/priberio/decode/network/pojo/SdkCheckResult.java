/*
 * Plain serializable data holder with public fields for a result code, a message, two distances,
 * picture quality and camera type.
 */
package com.priberio.decode.network.pojo;

import java.io.Serializable;

public class SdkCheckResult implements Serializable {

    public int code;
    public String msg;
    public int minDistance;
    public int maxDistance;
    public int picQuality;
    public int cameraType;
}
