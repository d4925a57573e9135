/*
 * Reply of sampleList.mvc, parsed with fastjson: resultCode ("0" on success) and data, the list of
 * sample purposes with their title and typeNum.
 */
package com.priberio.qccheck.sample.modle;

import java.util.List;

public class GoalResponse {

    private String resultCode;
    private List<DataBean> data;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String title;
        private String typeNum;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTypeNum() {
            return typeNum;
        }

        public void setTypeNum(String typeNum) {
            this.typeNum = typeNum;
        }
    }
}
