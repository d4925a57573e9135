// Stand-in for the Baidu location SDK (com.baidu.location), which is not served: only the members
// util/localmanager/LocationManager calls, reporting the platform android.location fix.
package com.baidu.location;

/**
 * Options of a LocationClient.
 */
public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network positioning */
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan = 0;
    boolean isNeedAddress = false;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /** Coordinate type asked for, e.g. "bd09ll". */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Report interval in ms; below 1000 the client reports once per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
