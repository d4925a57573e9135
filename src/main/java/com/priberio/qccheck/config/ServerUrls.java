/*
 * Collects the HTTP and HTTPS endpoints the app calls as public static, non-final strings that any
 * code may reassign. appVersionUrl and incompatibleModelUrl are built from AppGlobals.serverHost
 * when this class is first initialised. A later change to serverHost does not reach them unless
 * they are reassigned.
 */
package com.priberio.qccheck.config;

public class ServerUrls {
    public static String forgotPasswordUrl = "https://im.vendor.example/PribeRioRestFul/forgotpassword";//忘记密码
    public static String updatePasswordUrl = "https://im.vendor.example/PribeRioRestFul/updateuserpassword";//修改密码
    public static String appVersionUrl = "http://" + AppGlobals.serverHost + "/app/plugins/updateAppVersion";

    public static String loginUrl = "https://shop.vendor.example/api.php/Api/login";
    public static String jumpUrl = "http://shop.vendor.example/api.php/Api/jump/";//控制url
    public static String scanUrl = "http://shop.vendor.example/Scan/index.html?";
    public static String checkBindUrl = "http://im.vendor.example/PribeRioRestFul/checkuuidisbinduseraccount";//检查是否绑定
    public static String addBindUrl = "http://im.vendor.example/PribeRioRestFul/adduserbindaccount";
    public static String userListUrl = "http://im.vendor.example/PribeRioRestFul/selectuserlistbypage";
    public static String checkUserExistsUrl = "http://im.vendor.example/PribeRioRestFul/checkuserisexits";
    public static String findPasswordUrl = "http://im.vendor.example/PribeRioRestFul/findpassword";
    // 不兼容型号
    public static String incompatibleModelUrl = "http://" + AppGlobals.serverHost + "/app/plugins/incompatibleModel/check";

    public static String helpUrl = "http://f.vendor.example:88/help/index.html"; //help地址
    public static String localHelpUrl = "http://192.168.1.119:8080/web/help/index.html"; //help地址
    /**
     * Copies helpUrl at initialisation, so reassigning helpUrl later leaves this value unchanged;
     * nothing here selects localHelpUrl.
     */
    public static String defaultHelpUrl = ServerUrls.helpUrl;
}
