// Stand-in for the Netroid HTTP library (com.duowan.mobile.netroid), which is not served: only the
// members FileManager calls, downloading for real over HttpURLConnection.
package com.duowan.mobile.netroid;

/**
 * Callbacks of one request, delivered on the main thread: onPreExecute, then onProgressChange while
 * the body arrives, then onSuccess or onError, and onFinish last.
 */
public abstract class Listener<T> {

    public void onPreExecute() {
    }

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    public void onFinish() {
    }

    public void onProgressChange(long fileSize, long downloadedSize) {
    }
}
