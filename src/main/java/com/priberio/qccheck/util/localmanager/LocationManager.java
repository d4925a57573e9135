/*
 * Lazily created singleton combining two position sources: a Baidu LocationClient, whose listener
 * stores each fix in mLocation, and LocationTracker, reached through the google methods.
 * initLocation must run before startLocation, because startLocation only starts the Baidu client
 * once it exists; startLocation also connects the tracker. getLocation picks a source by system
 * language and country and restarts Baidu polling when no usable fix is cached. It falls back to
 * the other source when the first gives nothing and publishes the choice to AppGlobals.
 */
package com.priberio.qccheck.util.localmanager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.priberio.qccheck.App;
import com.priberio.qccheck.location.LocationTracker;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.modules.pojo.Location;
import com.priberio.qccheck.util.LanguageUtil;
import com.priberio.qccheck.util.log.Mylog;

public class LocationManager {
    private final String TAG = LocationManager.class.getSimpleName();
    //百度定位
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    public BDNotifyListener mBDNotifyListener;
    /**
     * Latest Baidu fix, replaced on every callback; null until the first one arrives, and read
     * directly by getLocation.
     */
    public Location mLocation;
    /**
     * When true, each received fix stops the Baidu client, so one start yields one reading instead
     * of a fix every five seconds.
     */
    private boolean auto_stop_location = true;
    /**
     * Set true on each callback and back to false when that callback reports loc type 62.
     */
    private boolean isLocationSuccess = false;

    private LocationManager() {
    }

    /**
     * The holder class defers creating the instance until getInstance first runs, and JVM class
     * initialization makes that creation happen once.
     */
    private static class LocationManagerHolder {
        private static LocationManager instance = new LocationManager();
    }

    public static LocationManager getInstance() {
        return LocationManagerHolder.instance;
    }

    /**
     * 定位初始化
     */
    public void initLocation() {
        baiduLocationInit();
        googleLocationInit();
    }

    public void googleLocationInit() {
        LocationTracker.getInstance().start();
    }

    private void baiduLocationInit() {
        // Each object is created only if absent, so repeated init calls reuse them, though
        // registerLocationListener is still called on every init.
        if (null == mLocationClient) {
            mLocationClient = new LocationClient(App.instance);
        }
        if (null == mBDNotifyListener) {
            mBDNotifyListener = new BDNotifyListener() {
            };
        }
        if (null == mMyLocationListener) {
            mMyLocationListener = new MyLocationListener();
        }
        mLocationClient.setLocOption(initLocationClientOption());        //初始化定位长链接参数
        mLocationClient.registerLocationListener(mMyLocationListener);
    }


    private LocationClientOption initLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A scan span of 5 * 1000 ms asks the client for a fix every five seconds while it runs.
        option.setScanSpan(5 * 1000);
        option.setIsNeedAddress(true);
        return option;
    }


    public boolean getIsLocationSuccess() {
        return isLocationSuccess;
    }

    /**
     * 启动百度坐标定位
     */
    public void startLocation() {
        Mylog.e(TAG, "*************启动百度定位");
        // Skips the Baidu start when init has not run or the client is already running; the
        // tracker connect below happens regardless.
        if (null != mLocationClient && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }

        startGoogleLocation();

    }

    public void stopLocation() {
        Mylog.e(TAG, "*************停止百度定位");
        if (null != mLocationClient) {
            mLocationClient.stop();
        }

    }

    public void setAuto_stop_location(boolean isAuto_stop_location) {

        auto_stop_location = isAuto_stop_location;
    }

    /**
     * 启动Google定位
     */
    public void startGoogleLocation() {
        Mylog.e(TAG, "*************启动Google定位");
        LocationTracker.getInstance().connect();
    }

    public Location getGoogleLocation() {
        Location mLocation = new Location();
        // Returns exactly what the tracker returns, including null.
        mLocation = LocationTracker.getInstance().getLocation();
        return mLocation;
    }

    public void stopGoogleLocation() {
        Mylog.e(TAG, "*************停止Google定位");
        LocationTracker.getInstance().disconnect();
    }

    /**
     * 获得定位长链接的经纬度
     */
    public Location getLocation() {
        Location location = new Location();
        //获取当前手机系统的及其语言代码 如：中国、简体中文
        String languageCode = LanguageUtil.getLanguageCode();
        //获取手机系统的所属国家
        String country = LanguageUtil.getCountry();
        //获取手机语言及其所属国家的合
        String language_Country = LanguageUtil.getLanguageAndCountry();
        Mylog.e(TAG, "语言模式：" + languageCode + "  所属国家：" + country + "  合：" + language_Country);
        // Only language zh with country CN puts Baidu first; any other locale, such as zh with TW,
        // prefers the tracker.
        if (languageCode.equals("zh") && country.equals("CN")) {
            // With no fix, or a latitude still at Double.MIN_VALUE, Baidu polling restarts, but
            // this call still returns whatever is cached; the new fix arrives later through the
            // listener.
            if (mLocation == null) {
                stopLocation();
                startLocation();
            } else {
                if (mLocation.latitude == Double.MIN_VALUE) {
                    stopLocation();
                    startLocation();
                }
            }
            location = mLocation;
            Mylog.e(TAG, "************* 获取baidu经纬度");
            // Falls back to the tracker when Baidu has produced nothing yet; that result may
            // itself be null.
            if (location == null) {
                location = getInstance().getGoogleLocation();
                Mylog.e(TAG, "************* 但是location == null 切换为Google经纬度");
            }
        } else {
            location = getInstance().getGoogleLocation();
            if (null != location) {
                // A tracker reading of exactly 0.0, 0.0 counts as no fix and is replaced by the
                // Baidu value, which can be null.
                if (location.latitude == 0.0 && location.longitude == 0.0) {
                    location = getInstance().mLocation;
                    Mylog.e(TAG, "************* Google经纬度为0.0 切换成baidu经纬度");
                } else {
                    Mylog.e(TAG, "************* 获取Google经纬度");
                }
            } else {
                location = getInstance().mLocation;
                Mylog.e(TAG, "************* 但是location == null 切换为baidu经纬度");
            }
        }
        // The chosen location, possibly null, becomes the app-wide current location before being
        // returned.
        AppGlobals.setCurrentLocation(location);
        return location;
    }

    /**
     * 百度定位回调方法
     */
    public class MyLocationListener implements BDLocationListener {


        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Builds diagnostic text for the log only; the stored Location below keeps just time,
            // type, coordinates and address.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(bdLocation.getTime());
            sb.append("\nerror code : ");
            sb.append(bdLocation.getLocType());
            sb.append("\nlatitude : ");
            sb.append(bdLocation.getLatitude());
            sb.append("\nlatitude : ");
            sb.append(bdLocation.getLongitude());
            sb.append("\nradius : ");
            sb.append(bdLocation.getRadius());
            if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nspeed : ");
                sb.append(bdLocation.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(bdLocation.getSatelliteNumber());
                sb.append("\ndirection : ");
                sb.append("\naddr : ");
                sb.append(bdLocation.getAddrStr());
                sb.append(bdLocation.getDirection());
            } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\naddr : ");
                sb.append(bdLocation.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(bdLocation.getOperators());
            }
            Mylog.e(TAG, "*************获取baidu经纬度");
            Mylog.e(TAG, sb.toString());
            Mylog.e(TAG, "IM_IMEI:" + AppGlobals.userNickname);
            // A new object each time, so a caller holding an earlier mLocation keeps the old fix.
            mLocation = new Location();
            mLocation.time = bdLocation.getTime();
            mLocation.locType = bdLocation.getLocType();
            mLocation.latitude = bdLocation.getLatitude();
            mLocation.longitude = bdLocation.getLongitude();
            mLocation.addr = bdLocation.getAddrStr();
            if (auto_stop_location) {
                stopLocation();
            }
            //定位成功
            isLocationSuccess = true;

            //定位失败时重新开启定位
            if (bdLocation.getLocType() == 62) {
                // Loc type 62 undoes the success flag set just above and calls startLocation to
                // poll again. Because mLocation was already replaced, getLocation returns this
                // callback's reading until the next one arrives.
                Mylog.e(TAG, "************百度定位失败！");
                isLocationSuccess = false;
                startLocation();
            }
        }


    }


}
