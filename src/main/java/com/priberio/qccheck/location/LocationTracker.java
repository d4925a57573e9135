/*
 * Singleton that keeps the latest latitude, longitude and fix time in one shared Location object.
 * start() initializes Maps, builds a GoogleApiClient for the LocationServices API with this object
 * as its callbacks, prepares a LocationRequest and connects. When onConnected fires, it requests
 * network-provider updates from LocationManager, and each fix overwrites the stored fields.
 * disconnect() removes the network listener and disconnects the client, and connect() connects a
 * client only if one exists and is not yet connected.
 */
package com.priberio.qccheck.location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapsInitializer;
import com.priberio.qccheck.App;
import com.priberio.qccheck.util.log.Mylog;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private final String tag = LocationTracker.class.getSimpleName();

    private final int requestCode = 111;
    private boolean enabled = false;

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;

    /**
     * Changed in place by updateLocation and returned by getLocation as this same object, so
     * callers see later fixes; its fields keep their defaults until the first fix.
     */
    private com.priberio.qccheck.modules.pojo.Location location = new com.priberio.qccheck.modules.pojo.Location();

    /**
     * Public, so instances other than the Holder one can be made, each with its own location.
     */
    public LocationTracker() {
    }

    /**
     * Holder idiom: class initialization creates INSTANCE on the first getInstance call, which the
     * JVM makes thread-safe without locking.
     */
    private static class Holder {
        public static LocationTracker INSTANCE = new LocationTracker();
    }

    public static LocationTracker getInstance() {
        return Holder.INSTANCE;
    }

    public com.priberio.qccheck.modules.pojo.Location getLocation() {
        return location;
    }

    /**
     * 綁定服務
     */
    public void start() {
        // Uses App.instance, so start must run after App.onCreate has set it.
        MapsInitializer.initialize(App.instance);
        buildApiClient(this, this);
        createLocationRequest();
        // Connecting is asynchronous; the result arrives in onConnected or onConnectionFailed.
        connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Mylog.e(tag, "*************Google连接成功");
        connect();
//獲取位置訊息
        Criteria criteria = new Criteria();//資訊提供者選取標準
        criteria.setAccuracy(Criteria.ACCURACY_FINE);//設定準確度
        criteria.setAltitudeRequired(false);//設定是否要求海拔
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);//設定是否允許付費服務
        criteria.setPowerRequirement(Criteria.POWER_LOW);//設定是否省電
        locationManager = (LocationManager) App.instance.getSystemService(Context.LOCATION_SERVICE);//獲得LocationManager物件
        locationManager.getBestProvider(criteria, true);
        // minTime 0 and minDistance 0 ask for every update the network provider sends. Without a
        // Looper argument, the calling thread must have a Looper, and the callbacks arrive on it.
        // The call throws SecurityException if location permission has not been granted.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
    }

    Criteria criteria = new Criteria();

    LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            Mylog.e(tag, "*************Google经纬度 locationListenerGPS");
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            logProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            logProviderDisabled(provider);
        }
    };
    LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            Mylog.e(tag, "*************Google经纬度 locationListenerNET");
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            logProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            logProviderDisabled(provider);
        }
    };
    LocationListener passiveListener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            logProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            logProviderDisabled(provider);
        }
    };

    LocationManager locationManager;

    /**
     * The time is stored as the decimal string of getTime() in epoch milliseconds, e.g.
     * 1500000000000 becomes "1500000000000".
     */
    private void updateLocation(android.location.Location location) {
        this.location.latitude = location.getLatitude();
        this.location.longitude = location.getLongitude();
        this.location.time = location.getTime() + "";
        Mylog.e(tag, "*************Google经纬度 " + " onLocationChanged  "
                + " latitude = " + this.location.latitude + "  longitude = " + this.location.longitude);
    }

    private void logProviderEnabled(String s) {
        Mylog.e(tag, "onProviderEnabled provider = " + s);
    }

    private void logProviderDisabled(String s) {
        Mylog.e(tag, "onProviderDisabled provider = " + s);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Mylog.e(tag, "Google連線中斷的代號：" + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The error code is only logged; no retry is made here.
        int  errorCode = connectionResult.getErrorCode();
        Mylog.e(tag, "*************Google连接失败  errorCode = " + errorCode);

    }

    /**
     * synchronized serializes replacement of apiClient between threads.
     */
    private synchronized void buildApiClient(GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                             GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        apiClient = new GoogleApiClient.Builder(App.instance)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Intervals are in milliseconds: 3000L is 3 seconds.
        locationRequest.setInterval(3000L);//期望的位置更新間隔
        locationRequest.setFastestInterval(3000L);//最快的位置更新間隔
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates are wanted only after at least 10 metres of movement.
        locationRequest.setSmallestDisplacement(10.0F);
    }

    public void disconnect() {
        // The null checks let disconnect be called before start or onConnected without throwing.
        if (null != locationManager) {
            locationManager.removeUpdates(networkListener);
        }
        if (null != apiClient && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    public void connect() {
        // Does nothing before start has built a client or while the client is already connected.
        if (null != apiClient && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }
}
