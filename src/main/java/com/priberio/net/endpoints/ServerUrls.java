/*
 * Holds the server base URL for network calls. getBaseUrl returns activeUrl unless FeatureFlags
 * enables devUrl, and setBaseUrl overwrites both.
 */
package com.priberio.net.endpoints;

import com.priberio.flags.FeatureFlags;

public class ServerUrls {
    private static String prodUrl = "http://prod.vendor.example/app/";
    private static String testUrl = "http://test.vendor.example:8080/app/";
    private static String devUrl = "http://192.168.1.119:8080/erp/";

    private static String activeUrl = "http://client.vendor.example/client/";

    public static String getBaseUrl() {
        if (FeatureFlags.isEnabled()) {
            return devUrl;
        } else {
            return activeUrl;
        }
    }

    public static void setBaseUrl(String baseUrl) {
        if (!baseUrl.substring(baseUrl.length() - 1, baseUrl.length()).equals("/")) {
            baseUrl += "/";
        }
        if (!baseUrl.contains("http://") && !baseUrl.contains("https://")) {
            baseUrl = "http://" + baseUrl;
        }
        devUrl = baseUrl;
        activeUrl = baseUrl;
    }
}
