/*
 * Singleton that authorizes the SDK against a remote verify endpoint and caches the outcome in
 * preferences for a day. initialize must run first with an Application context; it stores the
 * context, prepares the broadcast manager and activity tracker, then calls ensureAuthorized. That
 * step either trusts a recent cached authorization that has a stored service URL, or posts device
 * details to scan-service/sdk/verify. The response callback sets the static authorized flag, the
 * camera flags and the frame line width, and it persists the service URL, timestamp and camera
 * params that loadCachedConfig later reads back. checkAuthStatus reports the flag and offers a
 * retry dialog; resetBaseUrl clears the cache and points requests at another server.
 */
package com.priberio.decode.authorization;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.R;
import com.priberio.decode.authorization.model.CameraParamsBean;
import com.priberio.decode.authorization.model.DemoModel;
import com.priberio.decode.authorization.model.DemoModelBean;
import com.priberio.decode.camera.flag.CameraFlags;
import com.priberio.decode.config.AppConfig;
import com.priberio.decode.scan.handler.ScanInfoDispatcher;
import com.priberio.decode.utils.ActivityTracker;
import com.priberio.decode.utils.AppContext;
import com.priberio.lib.net.HttpClient;
import com.priberio.lib.net.callback.ResponseCallback;
import com.priberio.lib.net.config.NetConfig;
import com.priberio.lib.net.observer.ResponseObserver;
import com.priberio.lib.utils.DeviceInfoUtil;
import com.priberio.lib.utils.log.LogUtils;
import com.priberio.lib.utils.prefs.PreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SDKManager {
    private Context appContext;
    private ResponseObserver authSubscriber;
    private HttpClient netClient;
    private static SDKManager instance;
    /**
     * Static, so one successful authorization counts for the whole process; it is written from the
     * network callbacks on the main thread.
     */
    private static boolean authorized;
    private AlertDialog authDialog;
    private static final String logTag = SDKManager.class.getSimpleName();
    /**
     * Starts as "0" and is replaced by the range field of each successful response.
     */
    private String range="0";
    private LocalBroadcastManager broadcastManager;
    /**
     * Once resetBaseUrl sets this, it is never cleared, so later successful responses stop saving
     * the authorization time and the 24-hour cache check keeps failing for this instance.
     */
    private boolean baseUrlReset = false;

    /**
     * 24*60*60*1000 = 86,400,000 ms, the window in which a stored authorization is trusted.
     */
    private final long authCacheDuration = 24 * 60 * 60 * 1000;

    /**
     * Lazily creates the single instance, checking again inside the class lock so two concurrent
     * first callers end up sharing one object.
     */
    public static SDKManager getInstance() {
        if (instance == null) {
            synchronized (SDKManager.class) {
                if (instance == null) {
                    instance = new SDKManager();
                }
            }
        }
        return instance;
    }

    private SDKManager() {
    }

    /**
     * Rejects null and non-Application contexts by throwing. The context is stored before
     * ensureAuthorized, because the cache lookup and the request both read preferences through
     * appContext.
     */
    public void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (!(context instanceof Application)) {
            throw new RuntimeException("context must be an Application Context");
        }
        appContext = context;
        AppContext.getInstance().setContext(context);
        broadcastManager = LocalBroadcastManager.getInstance(appContext);

        ActivityTracker.getInstance().init(appContext);

        ensureAuthorized();
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * 检查是否已经在24小时内已经认证过了,如果没有重新申请认证
     */
    private void ensureAuthorized() {
        // Repeated initialize calls in one process skip both the cache and the network once the
        // flag is set.
        if (authorized) {
            return;
        }

        long authTime = PreferenceUtil.getLong(appContext, "key_authorization_time", 0L);
        // The time test runs first, so cached camera settings are applied only inside the window.
        // For example, an authTime of 0, as written by resetBaseUrl, makes the difference far
        // larger than a day and forces a request.
        if (((System.currentTimeMillis() - authTime < authCacheDuration) && loadCachedConfig(appContext))) {
            return;
        }

        requestAuthorization();
    }

    /**
     * Applies any cached camera params, then returns true and marks the SDK authorized only when a
     * non-empty service URL is stored. Camera settings are applied even when the URL is missing
     * and false is returned.
     */
    private boolean loadCachedConfig(Context context){
        boolean ret=false;
        String serviceUrl=PreferenceUtil.getString(context,"scan_service_url",null);
        String cameraParamsJson=PreferenceUtil.getString(context,"key_camera_params","");
        if (!TextUtils.isEmpty(cameraParamsJson)){
            CameraParamsBean cameraParams= JSON.parseObject(cameraParamsJson,CameraParamsBean.class);

            String frameLineWidth=cameraParams.getCameraZoom();
            if (!TextUtils.isEmpty(frameLineWidth)){
                // parseInt throws on non-numeric text. A value of zero or below falls back to
                // AppConfig.lineWidth, so "0" gives the default and "3" gives 3.
                int lineWidth=Integer.parseInt(frameLineWidth);
                AppConfig.frameLineWidth=lineWidth<=0?AppConfig.lineWidth:lineWidth;
            }

            String cameraType=cameraParams.getCameraType();
            // "1" turns camera2 off and "2" turns it on; any other value leaves the current flag
            // alone.
            if ("1".equals(cameraType)) {
                CameraFlags.camera2Enabled = false;
            } else if ("2".equals(cameraType)) {
                CameraFlags.camera2Enabled = true;
            }
        }

        if (!TextUtils.isEmpty(serviceUrl)){
            authorized=true;
            ret=true;
        }

        return ret;
    }
    /**
     * 请求认证
     */
    private void requestAuthorization() {
        // Checked again because this method is also reached from the retry dialog, where
        // initialize may not have guarded the context.
        if (appContext == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (!(appContext instanceof Application)) {
            throw new RuntimeException("context must be an Application Context");
        }

        String bundleName = DeviceInfoUtil.getPackageName(appContext);
        // Despite the variable name, this holds the API key read from manifest metadata and is
        // sent as the auth key.
        String baseUrl = getSDKKey(appContext);

        DemoModel demoModel = new DemoModel();
        demoModel.setBundleId(bundleName);
        demoModel.setAuthKey(baseUrl);
        demoModel.setImei(DeviceInfoUtil.getImei(appContext));
        demoModel.setModel(DeviceInfoUtil.getModel());
        demoModel.setOsType("0");
        demoModel.setSdkVersion(AppConfig.sdkVersion);
        demoModel.setOsVersion(DeviceInfoUtil.getOsVersion());

        // The client and observer are created once and reused, so dialog retries share the same
        // callback.
        if (netClient == null) {
            netClient = new HttpClient();
        }

        if (authSubscriber == null) {
            authSubscriber = new ResponseObserver(new ResponseCallback() {
                @Override
                public void onResponse(String dataJson) {
                    LogUtils.d(logTag, "dataJson:" + dataJson);
                    // Runs on the main thread because of observeOn below. A response that parses
                    // to null changes nothing.
                    DemoModelBean bean = JSON.parseObject(dataJson, DemoModelBean.class);
                    if (bean == null) {
                        return;
                    }

                    // Any result code other than "0" only clears the flag; no preference is
                    // written.
                    if (!"0".equals(bean.getResultCode())) {//认证失败
                        authorized = false;
                    } else {//认证成功
                        authorized = true;
                        DemoModelBean.DataBean data = bean.getData();
                        if (data == null) {
                            return;
                        }

                        //相机参数配置
                        DemoModelBean.DataBean.CameraParamBean cameraParam = data.getCameraParam();
                        //闪光灯类型
                        String cameraType = cameraParam.getCameraType();
                        if ("1".equals(cameraType)) {
                            CameraFlags.camera2Enabled = false;
                        } else if ("2".equals(cameraType)) {
                            CameraFlags.camera2Enabled = true;
                        }

                        // The range decides what is persisted. "0" and "1" store the service URL
                        // and, unless resetBaseUrl has run, the current time. Other values store
                        // neither, and url stays empty in the saved camera params.
                        range = data.getRange();
                        String url="";
                        if ("0".equals(range)) {
                            url=data.getScanServiceUrl();
                            PreferenceUtil.saveString(appContext, "scan_service_url", url);
                            if (!baseUrlReset) {
                                PreferenceUtil.saveLong(appContext, "key_authorization_time", System.currentTimeMillis());
                            }
                        } else if ("2".equals(range)) {
                            // range "2": the stored service url is left unchanged
                        } else if ("1".equals(range)) {
                            url= data.getScanServiceUrl();
                            PreferenceUtil.saveString(appContext, "scan_service_url", url);
                            if (!baseUrlReset) {
                                PreferenceUtil.saveLong(appContext, "key_authorization_time", System.currentTimeMillis());
                            }
                        }

                        String cameraFrameWidth = cameraParam.getCameraZoom();
                        if (!TextUtils.isEmpty(cameraFrameWidth)) {
                            int lineWidth=Integer.parseInt(cameraFrameWidth);
                            AppConfig.frameLineWidth=lineWidth<=0?AppConfig.lineWidth:lineWidth;
                        }

                        // This JSON is what loadCachedConfig parses on the next start.
                        CameraParamsBean cameraParams=new CameraParamsBean();
                        cameraParams.setCameraType(cameraType);
                        cameraParams.setCameraZoom(cameraFrameWidth);
                        cameraParams.setScanServiceUrl(url);
                        PreferenceUtil.saveString(appContext, "key_camera_params",JSON.toJSONString(cameraParams));
                    }
                }

                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();
                    authorized = false;
                }

                @Override
                public void onSubscribe(Disposable d) {
                }
            });
        }

        // The request is sent on an IO thread and its result is delivered on the main thread, so
        // the callback may touch preferences and static UI-related flags.
        netClient.getApi(NetConfig.baseUrl).post("scan-service/sdk/verify", demoModel) .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(authSubscriber);
    }

    /**
     * An empty URL is ignored. Otherwise the cached URL, timestamp and camera params are cleared
     * so the cache check fails, and the HTTP client is reset for the new base. No request is sent
     * here, and appContext must already be set by initialize.
     */
    public void resetBaseUrl(String baseUrl){
        if (TextUtils.isEmpty(baseUrl)){
            return;
        }
        baseUrlReset=true;
        authorized = false;
        PreferenceUtil.saveString(appContext, "scan_service_url", "");
        PreferenceUtil.saveLong(appContext, "key_authorization_time", 0L);
        PreferenceUtil.saveString(appContext,"key_camera_params","");
        NetConfig.baseUrl=baseUrl;
        if (netClient!=null)
            netClient.reset();
    }

    /**
     * Returns the manifest metadata string for the API key. It returns "" when the package info or
     * the metadata bundle is missing, and whatever getString yields when the key is absent.
     */
    public String getSDKKey(Context context) {

        String authKey = "";
        String pkgName = DeviceInfoUtil.getPackageName(context);
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo != null) {
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                authKey = metaData.getString("com.priberio.lbsapi.API_KEY");
            }
        }
        return authKey;
    }

    /**
     * Does nothing without a live top activity. The dialog is built once and reused; both buttons
     * null the field so the next failure builds a fresh one, and the retry button sends a new
     * authorization request.
     */
    private void showAuthFailureDialog() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (authDialog == null) {
            authDialog = new AlertDialog.Builder(activity)
                    .setTitle(appContext.getString(R.string.tips))
                    .setMessage(appContext.getResources().getString(R.string.sdk_auth_failure))
                    .setPositiveButton(R.string.retry_to_auth, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                            requestAuthorization();
                            authDialog=null;
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                            authDialog=null;
                        }
                    })
                    .setCancelable(false)
                    .create();
        }
        // Prevents stacking a second show call while the same dialog is already visible.
        if (!authDialog.isShowing()) {
            authDialog.show();
        }
    }

    /**
     * Returns the current flag immediately; the dialog is only scheduled on the main thread, and a
     * retry it triggers cannot change this return value.
     */
    public boolean checkAuthStatus() {
        if (!authorized) {
            Observable.create(new ObservableOnSubscribe<Void>() {
                @Override
                public void subscribe(ObservableEmitter<Void> emitter) {
                    showAuthFailureDialog();
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
        }
        return authorized;
    }

    public void changeNetState(boolean enable) {
        new ScanInfoDispatcher().setNetworkEnabled(enable);
    }

    public LocalBroadcastManager getLocalBroadcastManager() {
        return broadcastManager;
    }

    /**
     * Returns the range from the last successful response, or "0" before any response.
     */
    public String getRange(){
        return range;
    }
}
