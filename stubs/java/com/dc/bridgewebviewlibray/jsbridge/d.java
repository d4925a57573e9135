/*
 * Stand-in for the JsBridge web view library (com.dc.bridgewebviewlibray, not served): the
 * response callback type its callers use under the obfuscated name d.
 */
package com.dc.bridgewebviewlibray.jsbridge;

public interface d {

    /**
     * @param data the response data
     */
    void a(String data);
}
