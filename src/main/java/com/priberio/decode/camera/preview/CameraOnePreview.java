/*
 * Drives the legacy android.hardware.Camera API to show camera 0's preview on an
 * AutoFitTextureView and feed its frames to a PreviewFrameListener. initDevice builds the frame
 * listener, openDevice starts the preview now or once the view's surface exists, and closeDevice
 * releases the camera. Starting a preview opens the camera if needed, applies the parameters, then
 * sets a matrix so the preview fills the view without bands. The chosen size is shared through
 * CameraState.cameraPreviewSize and cleared on release, and zoom choices are cached in AppConfig
 * across openings.
 */
package com.priberio.decode.camera.preview;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.priberio.decode.camera.CameraDevice2;
import com.priberio.decode.camera.comparator.CameraOneSizeComparator;
import com.priberio.decode.camera.comparator.CameraSizeComparator;
import com.priberio.decode.camera.core.PreviewFrameListener;
import com.priberio.decode.camera.model.CameraOneSizeInfo;
import com.priberio.decode.camera.model.TextureViewSize;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.config.AppConfig;
import com.priberio.decode.config.CameraState;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.utils.ToastUtil;
import com.priberio.lib.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraOnePreview implements TextureView.SurfaceTextureListener, CameraDevice2 {

    private final String tag = CameraOnePreview.class.getSimpleName();
    /**
     * Null while closed; startPreview opens camera 0 only when this is null, and releaseCamera
     * sets it back to null so the next preview reopens it.
     */
    private Camera camera;
    /**
     * Set by configureCamera and read by computeTransform, so it must be set before the matrix is
     * built; releaseCamera leaves it unchanged.
     */
    private Camera.Size previewSize;
    private Activity activity;
    /**
     * Created in initDevice; without that call it stays null and startPreview registers a null
     * preview callback, so no frames reach the scanner.
     */
    private PreviewFrameListener previewCallback;
    private AutoFitTextureView textureView;

    /**
     * Must run before openDevice for frames to be delivered; a running preview keeps the old
     * listener until startPreview runs again.
     */
    @Override
    public void initDevice(OnScanListener scanListener) {
        previewCallback = new PreviewFrameListener(this, scanListener);
    }

    /**
     * The view must be an AutoFitTextureView or the cast throws ClassCastException. If its surface
     * already exists the preview starts at once; otherwise onSurfaceTextureAvailable starts it
     * later.
     */
    @Override
    public void openDevice(Activity cont, TextureView textureView) {
        if (CameraState.supportedCheck) {
            ToastUtil.showToast(cont, "Camera1");
        }

        this.textureView = (AutoFitTextureView) textureView;
        this.activity = cont;
        if (this.textureView.isAvailable()) {
            startPreview(this.textureView.getSurfaceTexture());
        } else {
            this.textureView.setSurfaceTextureListener(this);
        }
    }

    @Override
    public void closeDevice() {
        releaseCamera();
    }

    /**
     * Returns true only when the torch was switched on; an off request returns false.
     */
    @Override
    public boolean switchFlashlight(boolean on) {
        if (on) {
            return turnOnFlashlight();
        } else {
            return turnOffFlashlight();
        }
    }

    @Override
    public void setOnScanListener(OnScanListener scanListener) {
        if (previewCallback != null) {
            previewCallback.setScanListener(scanListener);
        }
    }

    /**
     * 开启预览
     */
    private void startPreview(SurfaceTexture surfaceTexture) {
        // Any failure while opening or configuring is printed and swallowed, so the caller gets no
        // signal and the camera may stay open without a preview.
        try {
            if (null == camera) {
                camera = Camera.open(0);
            }
            if (camera != null) {
                // Order matters: configureCamera sets previewSize and displayRotation, which
                // computeTransform needs, and the texture must be attached before startPreview.
                configureCamera(camera);
                Matrix matrix = computeTransform();
                this.textureView.setTransform(matrix);
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
                camera.setPreviewCallback(previewCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预览宽高比变化，需要重新计算变换矩阵
     */
    protected Matrix computeTransform() {
        final TextureViewSize textureViewSize = textureView.getTextureViewSize();
        int viewWidth = textureViewSize.getWidth();
        int viewHeight = textureViewSize.getHeight();


        // At display rotation 0 or 180 the preview's width and height are swapped before its
        // aspect ratio is compared with the view's.
        boolean mustSwapSizes = (displayRotation == 0 || displayRotation == 180);
        final int inverseWidth = mustSwapSizes ? previewSize.height : previewSize.width;
        final int inverseHeight = mustSwapSizes ? previewSize.width : previewSize.height;
        final float aspectRatioInverse = (float) inverseWidth / inverseHeight;

        // Scale to fit full-screen on the smallest edge possible without leaving black bands
        float adjAspectRatio = (float) viewWidth / viewHeight;
        float widthScale, heightScale;
        // Example: a 1080x2160 view (ratio 0.5) with a 1280x720 preview at rotation 0 gives
        // 720/1280 = 0.5625; since 0.5 < 0.5625, widthScale = 1.125 and heightScale = 1, so the
        // content is 1215 wide. Equal ratios give scales of 1 and 1.
        if (adjAspectRatio < aspectRatioInverse) {
            // x-axis needs to scale further to fill the viewport
            widthScale = aspectRatioInverse / adjAspectRatio;
            heightScale = 1;
        } else {
            // y-axis needs to scale further to fill the viewport
            widthScale = 1;
            heightScale = adjAspectRatio / aspectRatioInverse;
        }

        Matrix inverseToNormal = new Matrix();
        inverseToNormal.setScale(widthScale, heightScale);
        float scaledWidth = viewWidth * widthScale;
        float scaledHeight = viewHeight * heightScale;

        // Last step: Center the scaled image in the viewport
        float translateX = (viewWidth - scaledWidth) / 2f;
        float translateY = (viewHeight - scaledHeight) / 2f;
        inverseToNormal.postTranslate(translateX, translateY);
        return inverseToNormal;
    }

    /**
     * 配置相机参数
     */
    void configureCamera(Camera camera) {
        // All parameter changes collect on one Parameters object and are applied by the single
        // setParameters call at the end; only the display orientation goes to the camera directly.
        Camera.Parameters parameters = camera.getParameters();
        flattenParameters(parameters);
        parameters.setPreviewFormat(ImageFormat.NV21);
        configureOrientation(camera);
        previewSize = chooseBestPreviewSize(parameters);
        // Published in shared state for other code to read; releaseCamera resets it to null.
        CameraState.cameraPreviewSize = previewSize;
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        setFlashParameters(parameters);
        setZoom(parameters);
        setIso(parameters);
        // The mode is set only when the device lists it among the supported focus modes.
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains("continuous-video")) {
            parameters.setFocusMode("continuous-video");
        }
        camera.setParameters(parameters);
    }

    // Display rotation in degrees (0, 90, 180 or 270)
    private int displayRotation;
    /**
     * 相机方向相关
     */
    private void configureOrientation(Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        WindowManager wm = activity.getWindowManager();
        final Display display = wm.getDefaultDisplay();
        final int rotation = display.getRotation();
        int degrees = 0;
        // Any other rotation value leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        displayRotation = degrees;
        int result;
        // Example: a back camera mounted at 90 with the display at 90 gives (90 - 90 + 360) % 360
        // = 0; a front camera at 270 with the display at 90 gives (270 + 90) % 360 = 0, then (360
        // - 0) % 360 = 0, the front branch mirroring the angle.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            result = (info.orientation - degrees + 360) % 360;
        } else {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * 选取相机预览分辨率大小
     */
    private Camera.Size chooseBestPreviewSize(Camera.Parameters parameters) {
        // Sizes are tried in three tiers: an exact match of the view's aspect ratio, then a close
        // ratio at least as tall as the view's short side, then the maximum of all supported sizes
        // under CameraSizeComparator.
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        Collections.sort(previewSizes, new CameraSizeComparator());
        int screenWidth;
        int screenHeight;
        // Orders the view's sides so screenWidth is the longer one, whatever the view's
        // orientation.
        if (textureView.getWidth() >= textureView.getHeight()) {
            screenWidth = textureView.getWidth();
            screenHeight = textureView.getHeight();
        } else {
            screenWidth = textureView.getHeight();
            screenHeight = textureView.getWidth();
        }

        LogUtils.debug(tag, "preview screenWidth:" + screenWidth);
        LogUtils.debug(tag, "preview screenHeight:" + screenHeight);

        List<Camera.Size> sizes = new ArrayList<>();
        for (Camera.Size size : previewSizes) {
            // Integer arithmetic: for a 1920x1080 view, 1280x720 matches because 1280*1080/1920 =
            // 720. The division truncates, and a view with zero width and height makes it throw
            // ArithmeticException, which startPreview swallows.
            if (size.height == size.width * screenHeight / screenWidth) {
                sizes.add(size);
            }
        }
        if (sizes.size() > 0) {
            return Collections.max(sizes, new CameraSizeComparator());
        }

        float rate = screenWidth * 1.0f / screenHeight;

        // The view's shorter side is the minimum height a candidate must reach.
        Camera.Size rateSize = findSizeByRate(rate, previewSizes, screenHeight);
        if (null != rateSize) {
            sizes.add(rateSize);
        }
        if (sizes.size() > 0) {
            return Collections.max(sizes, new CameraSizeComparator());
        } else {
            // Reached when no size is close enough in ratio, including when every supported size
            // is shorter than the view.
            return Collections.max(previewSizes, new CameraSizeComparator());
        }
    }

    /**
     * 找到相应比例的预览尺寸
     */
    public Camera.Size findSizeByRate(float rate, List<Camera.Size> supports, int newH) {
        // Collects sizes whose width-to-height ratio is within 0.2 of rate and whose height is at
        // least newH, storing each with its ratio and absolute ratio difference, then returns the
        // maximum under CameraOneSizeComparator.
        List<CameraOneSizeInfo> lstSizes = new ArrayList<>();
        for (Camera.Size size : supports) {

            float rateNew = size.width * 1.0f / size.height;

            if (isRateClose(size, rate) && size.height >= newH) {
                CameraOneSizeInfo info = new CameraOneSizeInfo();
                float tempRate = Math.abs(rate - rateNew);
                info.setRate(rateNew);
                info.setSize(size);
                info.setCha(tempRate);
                lstSizes.add(info);
            }
        }
        if (lstSizes.size() > 0) {
            CameraOneSizeInfo newInfo = Collections.max(lstSizes, new CameraOneSizeComparator());
            return newInfo.getSize();
        }
        // If nothing qualifies, the tolerance restarts at 0.3 and widens.
        return findSizeByRateRecursive(0.3f, rate, supports, newH);
    }

    public Camera.Size findSizeByRateRecursive(float temp, float rate, List<Camera.Size> supports, int newH) {
        List<CameraOneSizeInfo> lstSizes = new ArrayList<CameraOneSizeInfo>();
        for (Camera.Size size : supports) {
            float rateNew = size.width * 1.0f / size.height;
            if (isRateWithin(temp, size, rate) && size.height >= newH) {
                CameraOneSizeInfo info = new CameraOneSizeInfo();
                float tempRate = Math.abs(rate - rateNew);
                info.setRate(rateNew);
                info.setSize(size);
                info.setCha(tempRate);
                lstSizes.add(info);
            }
        }
        if (lstSizes.size() > 0) {
            CameraOneSizeInfo newInfo = Collections.max(lstSizes, new CameraOneSizeComparator());
            return newInfo.getSize();
        }
        // The tolerance grows by 0.1 per call from 0.3, and a failed pass above 1.0 gives up with
        // null. Sizes all shorter than newH fail at every step, so they always end in null.
        if (temp > 1.0f) {
            return null;
        }
        return findSizeByRateRecursive(temp + 0.1f, rate, supports, newH);
    }

    /**
     * 计算范围内的符合尺寸
     *
     * @param range 允许的比例误差
     * @param size  尺寸
     * @param rate  要求的比例
     * @return true ：使用
     */
    public boolean isRateWithin(float range, Camera.Size size, float rate) {

        float rateNew = size.width * 1.0f / size.height;
        //计算宽高比范围
        return Math.abs(rateNew - rate) <= range;
    }

    /**
     * 判断是否2个比例在误差范围之内
     */
    public boolean isRateClose(Camera.Size size, float rate) {

        float rateNew = size.width * 1.0f / size.height;
        //计算宽高比范围
        return Math.abs(rateNew - rate) <= 0.2;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    private void setFlashParameters(Camera.Parameters parameters) {
        // Writes raw parameter keys: one specific device model on API level 3 gets flash-value 1,
        // all others 2, and flash-mode is forced off.
        if (Build.MODEL.contains("Behold II") && Build.VERSION.SDK_INT == 3) {
            parameters.set("flash-value", 1);
        } else {
            parameters.set("flash-value", 2);
        }
        parameters.set("flash-mode", "off");
    }

    private void setZoom(Camera.Parameters parameters) {
        String zoomSupportedString = parameters.get("max-zoom");

        String zoomRatiosString = parameters.get("mot-zoom-values");
        // Zoom is set only if the parameters expose either zoom key.
        if (zoomSupportedString != null || zoomRatiosString != null) {
            // Ratios and the chosen index are cached in AppConfig, computed on the first opening
            // and reused afterwards; the value written is an index into the ratio list, not a
            // ratio.
            if (AppConfig.codeTypes.size() == 0) {
                AppConfig.codeTypes = parameters.getZoomRatios();
            }

            if (AppConfig.lastCode == -1)
                AppConfig.lastCode = findZoomIndex(AppConfig.codeTypes, AppConfig.frameLineWidth);
            parameters.set("zoom", String.valueOf(AppConfig.lastCode));
        }
    }

    private void setIso(Camera.Parameters parameters) {
        // Picks the first comma-separated entry containing the substring 100, e.g. index 1 in
        // "auto,ISO100,ISO200", and leaves ISO untouched when none does.
        String isoSupportedString = parameters.get("iso-values");
        if (isoSupportedString != null && isoSupportedString.length() > 0) {
            String[] isoArrayValues = isoSupportedString.split(",");
            int index100 = -1;
            if (isoArrayValues != null && isoArrayValues.length > 0) {
                for (int i = 0; i < isoArrayValues.length; i++) {
                    String isoItem = isoArrayValues[i];
                    if (isoItem.indexOf("100") != -1) {
                        index100 = i;
                        break;
                    }
                }
            }
            if (index100 != -1) {
                parameters.set("iso", isoArrayValues[index100]);
            }
        }
    }

    /**
     * Returns the first index whose ratio is at least min, or 0 when none is; e.g. ratios [100,
     * 120, 150, 200] with min 150 give 2.
     */
    private int findZoomIndex(List<Integer> ratios, int min) {
        int index = 0;
        for (int i = 0; i < ratios.size(); ++i) {
            if (ratios.get(i) >= min) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Detaches the callbacks and stops the preview before release, then nulls the field so
     * startPreview reopens the camera. Does nothing when already closed, and exceptions are
     * printed and swallowed.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.setOneShotPreviewCallback(null);
                camera.autoFocus(null);
                camera.stopPreview();
                camera.release();
                camera = null;
                CameraState.cameraPreviewSize = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads fresh Parameters and switches to torch mode; returns false when the camera is closed
     * or setting fails.
     */
    private boolean turnOnFlashlight() {
        boolean state = false;
        try {
            if (null != camera) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);  //开启
                camera.setParameters(parameters);
                state = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    private boolean turnOffFlashlight() {
        boolean state = false;
        try {
            if (null != camera) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);      //关闭
                camera.setParameters(parameters);
                state = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }


    private void flattenParameters(Camera.Parameters parameters) {
        parameters.flatten();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview(surface);
    }

    /**
     * Size changes do not reconfigure the camera or matrix; new view dimensions take effect on the
     * next startPreview.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Returning true lets the view release the SurfaceTexture; the camera itself stays open until
     * closeDevice.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


}
