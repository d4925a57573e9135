// Stand-in for the Baidu location SDK (com.baidu.location), which is not served: only the members
// util/localmanager/LocationManager calls, reporting the platform android.location fix.
package com.baidu.location;

/**
 * Position-reminder listener; the app creates one but never registers a reminder with it.
 */
public abstract class BDNotifyListener {
}
