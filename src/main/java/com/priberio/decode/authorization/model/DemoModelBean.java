/*
 * Models the verify response in three levels: a top-level resultCode, a DataBean with range and a
 * scan service address, and a CameraParamBean inside it. Every level is a plain bean, so a missing
 * data or cameraParam part stays null, and callers should check resultCode and null before going
 * deeper.
 */
package com.priberio.decode.authorization.model;

/**
 * SDK认证结果，resultCode为"0"时认证成功
 */
public class DemoModelBean {
    /**
     * A string field, so the success test must compare the text "0", not a number.
     */
    private String resultCode;
    private DataBean data;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * 认证数据：range 0/1 更新扫码服务地址，2 保持原地址
     */
    public static class DataBean {
        private CameraParamBean cameraParam;
        /**
         * Held as text, and nothing in this class limits it to the documented values.
         */
        private String range;
        /**
         * Meaningful only together with range, since this class does not link the two.
         */
        private String scanServiceUrl;

        public CameraParamBean getCameraParam() {
            return cameraParam;
        }

        public void setCameraParam(CameraParamBean cameraParam) {
            this.cameraParam = cameraParam;
        }

        public String getRange() {
            return range;
        }

        public void setRange(String range) {
            this.range = range;
        }

        public String getScanServiceUrl() {
            return scanServiceUrl;
        }

        public void setScanServiceUrl(String scanServiceUrl) {
            this.scanServiceUrl = scanServiceUrl;
        }

        /**
         * 相机参数：cameraType 1=Camera1 2=Camera2，cameraZoom 对焦框宽度
         */
        public static class CameraParamBean {
            /**
             * Both camera fields are strings, so a caller needing the numeric type or width has to
             * parse them and deal with null.
             */
            private String cameraType;
            private String cameraZoom;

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
        }
    }
}
