// Stand-in for the Baidu location SDK (com.baidu.location), which is not served: only the members
// util/localmanager/LocationManager calls, reporting the platform android.location fix.
package com.baidu.location;

/**
 * Receives each location report of a LocationClient.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
