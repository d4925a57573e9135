/*
 * Holds the scan parameters in one nested ScanParamBean with int fields; scanParam stays null
 * until set, so callers must check getScanParam() before reading any value.
 */
package com.priberio.decode.scanparams.model;

/**
 * 读码参数数据
 */
public class Data {
    private ScanParamBean scanParam;

    public ScanParamBean getScanParam() {
        return scanParam;
    }

    public void setScanParam(ScanParamBean scanParam) {
        this.scanParam = scanParam;
    }

    /**
     * 读码参数
     */
    public static class ScanParamBean {
        /**
         * Unset int fields read as 0, so a missing value cannot be told apart from an explicit 0;
         * the same holds for warnDistance, maxDistance and picQuality.
         */
        private int dotSize;
        private int warnDistance;
        private int maxDistance;
        private int picQuality;

        public int getDotSize() {
            return dotSize;
        }

        public void setDotSize(int dotSize) {
            this.dotSize = dotSize;
        }

        public int getWarnDistance() {
            return warnDistance;
        }

        public void setWarnDistance(int warnDistance) {
            this.warnDistance = warnDistance;
        }

        public int getMaxDistance() {
            return maxDistance;
        }

        public void setMaxDistance(int maxDistance) {
            this.maxDistance = maxDistance;
        }

        public int getPicQuality() {
            return picQuality;
        }

        public void setPicQuality(int picQuality) {
            this.picQuality = picQuality;
        }
    }
}
