/*
 * Holds the camera type, camera zoom and scan service address as plain strings, each null until
 * its setter runs and stored without any check.
 */
package com.priberio.decode.authorization.model;

/**
 * 缓存的相机参数及扫码服务地址
 */
public class CameraParamsBean {
    private String cameraType;
    private String cameraZoom;
    /**
     * The class applies no format check to this address, so callers must handle null or empty text
     * before using it.
     */
    private String scanServiceUrl;

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getCameraZoom() {
        return cameraZoom;
    }

    public void setCameraZoom(String cameraZoom) {
        this.cameraZoom = cameraZoom;
    }

    public String getScanServiceUrl() {
        return scanServiceUrl;
    }

    public void setScanServiceUrl(String scanServiceUrl) {
        this.scanServiceUrl = scanServiceUrl;
    }
}
