/*
 * Request body for the SDK verify call. It carries the app identity (bundleId, authKey), device
 * details (imei, model, osType) and the SDK and OS versions. Every field is a plain string with a
 * getter and setter and no checks, so any field left unset stays null.
 */
package com.priberio.decode.authorization.model;

/**
 * SDK认证请求体（scan-service/sdk/verify）
 */
public class DemoModel {
    private String bundleId;
    private String authKey;
    /**
     * Held exactly as given, with no formatting or masking applied in this class.
     */
    private String imei;
    private String model;
    /**
     * osType names the platform, while osVersion holds its version, and sdkVersion is a separate
     * field again.
     */
    private String osType;
    private String sdkVersion;
    private String osVersion;

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
