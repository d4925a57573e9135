/*
 * Holds one location fix: address, latitude and longitude as doubles, time text, speed, a type
 * code, direction, radius and satellite count.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

public class Location implements Serializable {
    public String addr;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public String time;
    public float speed;
    public int locType;
    public float direction;
    public float radius;    //定位包含的半径,0或null代表当前位置.
    public int satelliteNumber; //卫星数（正常返回-1，表示gps失效; 注意：不是当前可见卫星数)
}
