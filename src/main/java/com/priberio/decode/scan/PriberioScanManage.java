/*
 * Entry point for scanning that combines camera delegation from BaseScanManage with a
 * DecodeController for decoding. A ScanInfoDispatcher stores configuration in AppConfig statics,
 * and a PreviewInfoFactory measures the scan area. init must be called before startScan, which
 * otherwise only logs and returns. startScan resets the decoder, runs the authorization check and
 * opens the camera; stopScan pauses decoding and closes the camera. A listener registered before
 * init reaches the device through init, and one registered after init reaches it through
 * setOnScanListener.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.util.Log;
import android.view.TextureView;
import android.widget.ImageView;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.config.AppConfig;
import com.priberio.decode.decode.ScanManager;
import com.priberio.decode.decode.request.ScanArea;
import com.priberio.decode.scan.handler.ScanConfigurer;
import com.priberio.decode.scan.handler.ScanInfoDispatcher;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.preview.PreviewInfoFactory;
import com.priberio.decode.utils.DecodeStatistics;
import com.priberio.lib.utils.log.LogUtils;

public class PriberioScanManage extends BaseScanManage implements ScanConfigurer {

    private String logTag = PriberioScanManage.class.getSimpleName();

    private boolean isInitial = false;

    private DecodeController decodeConrl = new DecodeController();
    private ScanConfigurer scanConfiger = new ScanInfoDispatcher();
    private PreviewInfoFactory decodeAssist = new PreviewInfoFactory();

    /**
     * 初始化设备
     */
    public void init() {
        // The flag is set first so that startScan accepts calls once init has run.
        isInitial = true;
        // Passes whatever listener is registered at this moment, or null if registerScanListener
        // has not been called yet.
        initDevice(scanListener);

        // Each init clears the DecodeStatistics counters.
        DecodeStatistics.getInstance().reset();
    }

    //本地解码停止 pause
    public void stopDecode() {
        if (decodeConrl != null) {
            decodeConrl.stopDecode();
        }
    }

    //重置解码
    public void decodeReset() {
        if (decodeConrl != null) {
            decodeConrl.resetDecode();
        }
    }

    /**
     * 本地解码开始 onResume
     */
    public void decodePause() {
        if (decodeConrl != null) {
            decodeConrl.pauseDecode();
        }
    }

    /**
     * 设置屏幕信息
     */
    public void setScreenInfo(ScanArea info) {
        if (decodeConrl != null) {
            decodeConrl.setScreenInfo(info);
        }
    }

    /**
     * 开启扫描(onResume)
     */
    public void startScan(Activity activity, TextureView textureView) {
        // If init has not run or either argument is null, the method logs and returns without
        // touching the decoder or the camera.
        if (!isInitial) {
            LogUtils.d("priberio", logTag + " 未被初始化");
            return;
        }
        if (activity == null || textureView == null) {
            LogUtils.d("priberio", "textureView或activity为null");
            return;
        }
        // The decoder is reset before the camera is opened, so frames from the new session start
        // from a fresh decoder state.
        decodeReset();

        // The result of the check is not examined here; the camera opens either way.
        ScanManager.getInstance().checkAuthorization(activity);

        openDevice(activity, textureView);

    }

    /**
     * 停止扫描（停止解码并关闭摄像头）
     */
    public void stopScan() {
        // Unlike startScan, this only logs and then carries on; before init the camera delegate
        // does not exist, so closeDevice does nothing.
        if (!isInitial) {
            Log.e("priberio", logTag + " 未被初始化");
        }

        stopDecode();

        closeDevice();
    }

    private OnScanListener scanListener;

    /**
     * 注册监听
     */
    public void registerScanListener(OnScanListener listener) {
        // The field is always stored. setOnScanListener only reaches the device once init has
        // created it; otherwise init hands over the stored listener later.
        scanListener = listener;
        setOnScanListener(scanListener);
    }

    /**
     * Clears the local field and the listener passed to the device; the argument is ignored.
     */
    public void unRegisterScanListerer(OnScanListener listener) {
        scanListener = null;
        setOnScanListener(null);
    }

    /**
     * 打开闪光灯
     */
    @Override
    public boolean switchFlashlight(boolean enable) {
        return super.switchFlashlight(enable);
    }

    /**
     * 扫描模式设置
     */
    @Override
    public int setScanMode(int scanMode) {
        // Mode 1 gives errorCount 1 and scanCount 0, mode 2 gives errorCount 0 and scanCount 1,
        // and any other value sets both to 0.
        AppConfig.errorCount = scanMode == 1 ? 1 : 0;
        AppConfig.scanCount = scanMode == 2 ? 1 : 0;
        if (decodeConrl == null) {
            return scanMode;
        }

        // Values outside 0 to 2 use mode zero in the decoder, but the caller's value is still
        // returned. For example, setScanMode(5) sets decodeMode to 0, sets both AppConfig counters
        // to 0 and returns 5.
        switch (scanMode) {
            case 0:
                decodeConrl.setScanModeZero();
                break;
            case 1:
                decodeConrl.setScanModeOne();
                break;
            case 2:
                decodeConrl.setScanModeTwo();
                break;
            default:
                decodeConrl.setScanModeZero();
                break;
        }

        return scanMode;
    }


    @Override
    public void setLocationDetails(double logitude, double latitude, String address) {
        if (scanConfiger != null) {
            scanConfiger.setLocationDetails(logitude, latitude, address);
        }

    }

    @Override
    public void setUserName(String userName) {
        if (scanConfiger != null) {
            scanConfiger.setUserName(userName);
        } else {
            // Writes the same AppConfig.Identity.appId field that ScanInfoDispatcher.setUserName
            // writes.
            AppConfig.Identity.appId = userName;
        }
    }

    @Override
    public void setAppInfo(AppInfo appInfo) {
        // ScanInfoDispatcher.setAppInfo copies the held user name into appId. Calling setUserName
        // first therefore keeps appId from being overwritten with null.
        scanConfiger.setAppInfo(appInfo);
    }

    @Override
    public void setPhoneInfo(PhoneInfo phoneInfo) {
        scanConfiger.setPhoneInfo(phoneInfo);
    }

    /**
     * 配置预览相关信息（动态微调扫描区域）
     *
     * @param previewView 预览框
     * @param textureView
     */
    public void setPreviewAssist(ImageView previewView, final TextureView textureView) {
        if (decodeAssist == null) {
            return;
        }
        // The views are measured at call time. Before layout their widths and heights read as
        // zero, so this belongs after the views are laid out.
        setScreenInfo(this.decodeAssist.createPreviewInfo(previewView, textureView));
    }

    public boolean isAuthorization() {
        return SDKManager.getInstance().checkAuthStatus();
    }
}
