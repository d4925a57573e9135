/*
 * Carries an APK update check result: status code, error text, download URL, save name, server
 * version, update flag, date and release notes.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

public class ApkUpdateInfo implements Serializable {

    /**
     * code starts as an empty string rather than null, unlike the other text fields.
     */
    public String code = "";
    public String updateErorrMsg = null;

    // 更新文件的 URL 地址
    public String apkUrl = null;

    // 更新时候保存名称
    public String saveName = null;

    // 服务器的版本
    public String serverVersion = null;
    public boolean isUpdate = false;
    // 版本发布日期
    public String date = null;
    // 版本更新内容
    public String content = null;
}
