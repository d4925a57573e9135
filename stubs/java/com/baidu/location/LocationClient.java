// Stand-in for the Baidu location SDK (com.baidu.location), which is not served: only the members
// util/localmanager/LocationManager calls, reporting the platform android.location fix.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Location client over the platform LocationManager. start() asks the GPS and network providers
 * for updates; the first report goes out at once with the last known fix, else when the first fix
 * arrives or one scan span later (a failed report, type 62). With a scan span of 1000 ms or more
 * the newest fix is reported again every span until stop(). Reports are delivered on the main
 * thread. Coordinates are the platform's (WGS84): no conversion to the asked coordinate type.
 */
public class LocationClient {
    /** Wait for a first fix when the option asks for a single report. */
    private static final int SINGLE_REPORT_WAIT_MS = 1000;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted = false;
    private boolean mReported = false;
    private Location mLastFix;

    public LocationClient(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public synchronized void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized boolean isStarted() {
        return mStarted;
    }

    public synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mReported = false;
        mLastFix = null;
        List<String> available = mLocationManager.getAllProviders();
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            if (!available.contains(provider)) {
                continue;
            }
            try {
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && (mLastFix == null || last.getTime() > mLastFix.getTime())) {
                    mLastFix = last;
                }
                mLocationManager.requestLocationUpdates(provider, Math.max(mOption.scanSpan, 0), 0,
                        mPlatformListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: no fix, the reports fail
            }
        }
        if (mLastFix != null) {
            mHandler.post(mReport);
        } else {
            mHandler.postDelayed(mReport, mOption.scanSpan >= 1000 ? mOption.scanSpan : SINGLE_REPORT_WAIT_MS);
        }
    }

    public synchronized void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
        mLocationManager.removeUpdates(mPlatformListener);
    }

    private final LocationListener mPlatformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            synchronized (LocationClient.this) {
                mLastFix = location;
                if (mStarted && !mReported) {
                    mHandler.removeCallbacks(mReport);
                    mHandler.post(mReport);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            Location fix;
            boolean needAddress;
            List<BDLocationListener> listeners;
            synchronized (LocationClient.this) {
                if (!mStarted) {
                    return;
                }
                mReported = true;
                fix = mLastFix;
                needAddress = mOption.isNeedAddress;
                listeners = new ArrayList<BDLocationListener>(mListeners);
                if (mOption.scanSpan >= 1000) {
                    mHandler.postDelayed(this, mOption.scanSpan);
                }
            }
            BDLocation location = toBDLocation(fix, needAddress);
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        }
    };

    private BDLocation toBDLocation(Location fix, boolean needAddress) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        BDLocation location = new BDLocation();
        if (fix == null) {
            location.time = format.format(new Date());
            return location;
        }
        location.time = format.format(new Date(fix.getTime()));
        location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        location.radius = fix.getAccuracy();
        location.speed = fix.getSpeed() * 3.6f;
        if (fix.hasBearing()) {
            location.direction = fix.getBearing();
        }
        if (fix.getExtras() != null) {
            location.satelliteNumber = fix.getExtras().getInt("satellites", -1);
        }
        if (needAddress) {
            location.addrStr = getAddress(fix);
        }
        return location;
    }

    private String getAddress(Location fix) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // The address comes from the platform Geocoder, taking only its first match with the
            // address lines joined with no separator. It is null when no geocoder is present,
            // nothing matches or the lookup throws IOException. Baidu's SDK instead fills
            // getAddrStr from its own location service.
            List<Address> addresses = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                text.append(address.getAddressLine(i));
            }
            return text.toString();
        } catch (IOException e) {
            return null;
        }
    }
}
