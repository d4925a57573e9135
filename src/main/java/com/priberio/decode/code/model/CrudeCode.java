/*
 * Holds a raw decoded string with the two parts it is split into: the encryption code and the
 * marker string. Callers do the splitting, so setting crudeCode does not update the other two
 * fields.
 */
package com.priberio.decode.code.model;

/**
 * 解码得到的原始码：前108位为加密码，其余为码标记
 */
public class CrudeCode {
    private String crudeCode;
    private String encryptionCode;
    private String markingString;

    public String getCrudeCode() {
        return crudeCode;
    }

    public void setCrudeCode(String crudeCode) {
        this.crudeCode = crudeCode;
    }

    public String getEncryptionCode() {
        return encryptionCode;
    }

    public void setEncryptionCode(String encryptionCode) {
        this.encryptionCode = encryptionCode;
    }

    public String getMarkingString() {
        return markingString;
    }

    public void setMarkingString(String markingString) {
        this.markingString = markingString;
    }
}
