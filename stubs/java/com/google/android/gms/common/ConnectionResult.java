// Stand-in for Google Play services' ConnectionResult (play-services-base): the Play services app that the
// client library binds to is not on this host, so location/LocationTracker's Google client is a stand-in.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
