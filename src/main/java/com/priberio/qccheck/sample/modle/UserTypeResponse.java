/*
 * Reply of erpUserInfo.mvc, parsed with fastjson: resultCode ("0" on success, "EU000001" for an
 * unauthorized user) and data with the user's organisation type (Admin, Brand, Factory, Supplier)
 * and user type (HQ_INSPECTOR, HQ_CODEMAPMANAGER, HQ_TRANSFER).
 */
package com.priberio.qccheck.sample.modle;

public class UserTypeResponse {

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

    public static class DataBean {
        private String orgType;
        private String userType;

        public String getOrgType() {
            return orgType;
        }

        public void setOrgType(String orgType) {
            this.orgType = orgType;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }
    }
}
