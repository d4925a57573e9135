// Stand-in for the Netroid HTTP library (com.duowan.mobile.netroid), which is not served: only the
// members FileManager calls, downloading for real over HttpURLConnection.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.stack.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Performs GET requests through the stack; defaultCharset is for text bodies without a charset.
 */
public class BasicNetwork {
    private final HurlStack mHttpStack;
    private final String mDefaultCharset;

    public BasicNetwork(HurlStack httpStack, String defaultCharset) {
        mHttpStack = httpStack;
        mDefaultCharset = defaultCharset;
    }

    /**
     * Opens a GET request and checks for a 2xx answer; the caller reads and disconnects it.
     */
    public HttpURLConnection performRequest(String url) throws NetroidError {
        HttpURLConnection connection = null;
        try {
            connection = mHttpStack.openConnection(url);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                connection.disconnect();
                throw new NetroidError("Unexpected response code " + code + " for " + url);
            }
            return connection;
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new NetroidError(e);
        }
    }
}
