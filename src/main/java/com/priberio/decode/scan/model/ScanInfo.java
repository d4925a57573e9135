/*
 * Holds scan settings as plain strings behind getters and setters, with no parsing, checks or
 * defaults: every field is null until set, and callers convert distances, dot size and quality
 * themselves.
 */
package com.priberio.decode.scan.model;

/**
 * 服务端下发的读码参数
 */
public class ScanInfo {
    private String cameraType;
    private String maxDotSize;
    private String maxDistance;
    private String minDistance;
    /**
     * A String here, while Data.ScanParamBean and TestInfo hold picQuality as an int.
     */
    private String picQuality;

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getMaxDotSize() {
        return maxDotSize;
    }

    public void setMaxDotSize(String maxDotSize) {
        this.maxDotSize = maxDotSize;
    }

    public String getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(String maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(String minDistance) {
        this.minDistance = minDistance;
    }

    public String getPicQuality() {
        return picQuality;
    }

    public void setPicQuality(String picQuality) {
        this.picQuality = picQuality;
    }
}
