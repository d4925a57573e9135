/*
 * Collects the values parsed from a code marker as strings: raw marker, anti-fake type, Code ids,
 * drawing quality, decode state, dot spacing and dot size. markingString has a setter but no
 * getter, so it can be stored here but not read back through this class.
 */
package com.priberio.decode.code.model;

/**
 * 码标记解析结果
 */
public class CodeDrawingInfo {
    private String markingString;
    /**
     * Raw text, so compare it with AntiFakeType.SCAN.value rather than with the enum constant.
     */
    private String antiFakeType;
    private Code code;
    private String codeDrawingQuality;
    /**
     * Raw text; DecodeState.getDecodeState turns it into a constant and returns null for unknown
     * values.
     */
    private String decodeState;
    /**
     * Spacing and size are text, and any numeric use needs parsing along with a null check.
     */
    private String dotSpacing;
    private String dotSize;

    public void setMarkingString(String markingString) {
        this.markingString = markingString;
    }

    public String getAntiFakeType() {
        return antiFakeType;
    }

    public void setAntiFakeType(String antiFakeType) {
        this.antiFakeType = antiFakeType;
    }

    public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public String getCodeDrawingQuality() {
        return codeDrawingQuality;
    }

    public void setCodeDrawingQuality(String codeDrawingQuality) {
        this.codeDrawingQuality = codeDrawingQuality;
    }

    public String getDecodeState() {
        return decodeState;
    }

    public void setDecodeState(String decodeState) {
        this.decodeState = decodeState;
    }

    public String getDotSpacing() {
        return dotSpacing;
    }

    public void setDotSpacing(String dotSpacing) {
        this.dotSpacing = dotSpacing;
    }

    public String getDotSize() {
        return dotSize;
    }

    public void setDotSize(String dotSize) {
        this.dotSize = dotSize;
    }
}
