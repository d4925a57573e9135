// Stand-in for the Baidu location SDK (com.baidu.location), which is not served: only the members
// util/localmanager/LocationManager calls, reporting the platform android.location fix.
package com.baidu.location;

/**
 * One location report. A failed report has locType TypeCriteriaException and Double.MIN_VALUE
 * coordinates.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    String time;
    int locType = TypeCriteriaException;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    float speed;
    int satelliteNumber = -1;
    float direction = -1;
    String addrStr;
    int operators;

    /** Fix time, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Speed in km/h (GPS fixes). */
    public float getSpeed() {
        return speed;
    }

    /** Satellites used (GPS fixes), -1 when unknown. */
    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    /** Bearing in degrees, -1 when unknown. */
    public float getDirection() {
        return direction;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** Mobile operator, 0 when unknown. */
    public int getOperators() {
        return operators;
    }
}
