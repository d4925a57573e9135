/*
 * Records decode measurements from a test run through setters alone; the class has no getters, so
 * nothing in it reads the values back. maxSize, minSize and picQuality are ints that start at 0,
 * decodeTeim is a long that starts at 0, and the dot, spacing and quality measurements are strings
 * that stay null until set.
 */
package com.priberio.decode.scan.result.test;

/**
 * 测试模式下的读码参数统计
 */
public class TestInfo {
    private String decodeState;
    private int maxSize;
    private int minSize;
    private int picQuality;
    private String maxDotSize;
    private String dotSize;
    /**
     * Kept apart from picQuality and typed as a String, so both quality values can be recorded
     * side by side.
     */
    private String libPicQuality;
    private String maxDotSpacing;
    private String minDotSpacing;
    private String minDrawingQuality;
    private String spacingint;
    private String codeValue;
    private long decodeTeim;

    public void setDecodeState(String decodeState) {
        this.decodeState = decodeState;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public void setPicQuality(int picQuality) {
        this.picQuality = picQuality;
    }

    public void setMaxDotSize(String maxDotSize) {
        this.maxDotSize = maxDotSize;
    }

    public void setDotSize(String dotSize) {
        this.dotSize = dotSize;
    }

    public void setLibPicQuality(String libPicQuality) {
        this.libPicQuality = libPicQuality;
    }

    public void setMaxDotSpacing(String maxDotSpacing) {
        this.maxDotSpacing = maxDotSpacing;
    }

    public void setMinDotSpacing(String minDotSpacing) {
        this.minDotSpacing = minDotSpacing;
    }

    public void setMinDrawingQuality(String minDrawingQuality) {
        this.minDrawingQuality = minDrawingQuality;
    }

    public void setSpacingint(String spacingint) {
        this.spacingint = spacingint;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    public void setDecodeTeim(long decodeTeim) {
        this.decodeTeim = decodeTeim;
    }
}
