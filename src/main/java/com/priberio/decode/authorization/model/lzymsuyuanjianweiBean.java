/*
 * Models the response to a decode request. The top level has resultCode and message, and data
 * holds the result page url plus a ScanParamBean with the read parameters the server returns. All
 * fields are strings stored as received with no checks, so any absent part stays null.
 * Numeric-looking values such as distances and picture quality must be parsed by the caller.
 */
package com.priberio.decode.authorization.model;

/**
 * 溯源/鉴伪扫码结果（decode/qcc 响应）
 */
public class lzymsuyuanjianweiBean {
    /**
     * Text code, where ScanCodeState.NORMAL.value "0" is the documented success code.
     */
    private String resultCode;
    /**
     * Kept alongside resultCode rather than derived from it, so the two are read independently.
     */
    private String message;
    private DataBean data;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * 扫码结果数据：url为结果页面地址
     */
    public static class DataBean {
        private String url;
        /**
         * Null whenever the response carries no read parameters, so check it before reading any
         * parameter.
         */
        private ScanParamBean scanParam;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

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
             * cameraType, dotSize, maxDistance, picQuality and warnDistance all arrive as text,
             * and no unit or range is enforced here.
             */
            private String cameraType;
            private String dotSize;
            private String maxDistance;
            private String picQuality;
            private String warnDistance;

            public String getCameraType() {
                return cameraType;
            }

            public void setCameraType(String cameraType) {
                this.cameraType = cameraType;
            }

            public String getDotSize() {
                return dotSize;
            }

            public void setDotSize(String dotSize) {
                this.dotSize = dotSize;
            }

            public String getMaxDistance() {
                return maxDistance;
            }

            public void setMaxDistance(String maxDistance) {
                this.maxDistance = maxDistance;
            }

            public String getPicQuality() {
                return picQuality;
            }

            public void setPicQuality(String picQuality) {
                this.picQuality = picQuality;
            }

            public String getWarnDistance() {
                return warnDistance;
            }

            public void setWarnDistance(String warnDistance) {
                this.warnDistance = warnDistance;
            }
        }
    }
}
