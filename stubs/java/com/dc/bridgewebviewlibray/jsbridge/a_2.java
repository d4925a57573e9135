/*
 * Stand-in for the JsBridge web view library (com.dc.bridgewebviewlibray, not served): the handler
 * type its callers use under the obfuscated name a_2. A Java handler the page's JavaScript calls
 * by name.
 */
package com.dc.bridgewebviewlibray.jsbridge;

public interface a_2 {

    /**
     * @param data     the data the page passed (a string; objects arrive as JSON text)
     * @param function answers the page's call; its data goes to the page's response callback
     */
    void a(String data, d function);
}
