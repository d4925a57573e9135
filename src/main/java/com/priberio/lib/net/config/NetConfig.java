package com.priberio.lib.net.config;

/**
 * 网络配置
 */
public class NetConfig {
    /**
     * SDK认证服务地址（正式环境），可由 SDKManager.resetBaseUrl 修改
     */
    public static String baseUrl = "http://production.example/";
}
