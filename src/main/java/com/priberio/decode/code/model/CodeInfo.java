/*
 * Request body for the decode and parameter uploads. It carries the scanned code, time, scan type
 * and counterfeit status, location, device and OS details, app and SDK identity, user and
 * language. Every field is a nullable string with a plain getter and setter and no validation, so
 * whatever the caller sets is what the body holds.
 */
package com.priberio.decode.code.model;

/**
 * 扫码上传信息（decode/qcc、scan/params 请求体）
 */
public class CodeInfo {
    private String code;
    private String timestamp;
    /**
     * Text, while ScanType values are ints, so storing one means converting getValue() to a
     * string.
     */
    private String scanType;
    /**
     * Per DecodeState's comment, its values are the counterfeit values here; for example, CODECOPY
     * maps to "3".
     */
    private String counterfeit;
    private String addr;
    /**
     * lat and lon are separate text fields with no range or format check.
     */
    private String lat;
    private String lon;
    private String imei;
    private String brand;
    private String model;
    private String osVersion;
    /**
     * Spelled packgename, which differs from AppInfo's packagename field, so the two names do not
     * match when values are copied between them.
     */
    private String packgename;
    private String authKey;
    private String sdkVersion;
    private String osType;
    /**
     * userid and userId are two separate fields with their own accessors, so setting one leaves
     * the other unchanged.
     */
    private String userid;
    private String userId;
    /**
     * codeType is stored separately from scanType, and the class does not keep them consistent.
     */
    private String codeType;
    /**
     * Held as given; AppInfo carries its own lang field that is not linked to this one.
     */
    private String lang;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getScanType() {
        return scanType;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public String getCounterfeit() {
        return counterfeit;
    }

    public void setCounterfeit(String counterfeit) {
        this.counterfeit = counterfeit;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPackgename() {
        return packgename;
    }

    public void setPackgename(String packgename) {
        this.packgename = packgename;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
