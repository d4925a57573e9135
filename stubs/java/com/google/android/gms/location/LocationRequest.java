// Stand-in for Google Play services' LocationRequest (play-services-location): location/LocationTracker builds
// one, but never hands it to the client, so the stand-in keeps nothing.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        return this;
    }
}
