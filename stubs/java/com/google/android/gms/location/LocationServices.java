// Stand-in for Google Play services' LocationServices (play-services-location): names the location API that
// location/LocationTracker adds to its (stand-in) GoogleApiClient.
package com.google.android.gms.location;

public class LocationServices {
    public static final Object API = new Object();
}
