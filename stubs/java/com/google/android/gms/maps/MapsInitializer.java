// Stand-in for Google Play services' MapsInitializer (play-services-maps): the app shows no map, so there is
// nothing to set up; location/LocationTracker calls it before connecting.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static void initialize(Context context) {
    }
}
