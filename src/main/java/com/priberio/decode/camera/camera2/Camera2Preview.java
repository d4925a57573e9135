/*
 * Runs a back-camera Camera2 preview that sends every frame both to the on-screen TextureView and
 * to a YUV_420_888 ImageReader, whose frames go to an ImageCaptureListener. Call initDevice before
 * openDevice, because openCamera registers imageListener on the reader. openDevice starts a
 * background HandlerThread and opens the camera, either at once or from onSurfaceTextureAvailable.
 * openCamera picks a camera and a preview size, stores the size in the shared
 * CameraState.previewSize, and builds the reader and view transform; stateCallback.onOpened then
 * builds the capture session. closeDevice releases everything under the instance lock and clears
 * the shared size.
 */
package com.priberio.decode.camera.camera2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.priberio.decode.camera.CameraDevice2;
import com.priberio.decode.camera.comparator.SizeComparator;
import com.priberio.decode.camera.comparator.SizeInfoComparator;
import com.priberio.decode.camera.core.ImageCaptureListener;
import com.priberio.decode.camera.model.SizeInfo;
import com.priberio.decode.config.CameraState;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.utils.ToastUtil;
import com.priberio.lib.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Camera2 预览：后置摄像头画面同时输出到 TextureView 和 ImageReader(YUV_420_888)，
 * ImageReader 的画面交给 ImageCaptureListener 解码
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Preview implements TextureView.SurfaceTextureListener, CameraDevice2 {

    /**
     * Used as the log tag for camera and session errors.
     */
    private final String tag = Camera2Preview.class.getSimpleName();
    private Activity activity;
    private TextureView textureView;
    private ImageCaptureListener imageListener;

    private String cameraId;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder previewBuilder;
    private ImageReader imageReader;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    /**
     * Last torch state that was applied successfully. closeDevice does not reset it, so
     * onConfigured turns the torch back on after a reopen.
     */
    private boolean torchOn = false;

    /**
     * Creates the frame listener that openCamera later attaches to the ImageReader.
     */
    @Override
    public void initDevice(OnScanListener scanListener) {
        imageListener = new ImageCaptureListener(scanListener);
    }

    @Override
    public void openDevice(Activity activity, TextureView textureView) {
        // A debug flag that shows which camera API is in use.
        if (CameraState.supportedCheck) {
            ToastUtil.showToast(activity, "Camera2");
        }
        this.activity = activity;
        this.textureView = textureView;
        // Started before opening so that backgroundHandler exists for the reader listener and the
        // camera callbacks.
        startBackgroundThread();
        // If the surface already exists, open now with its current size; otherwise wait for
        // onSurfaceTextureAvailable.
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(this);
        }
    }

    @Override
    public void closeDevice() {
        // Shares its lock with stateCallback.onOpened, so an open that finishes after close finds
        // imageReader null and closes the new camera.
        synchronized (this) {
            // The session is closed first, then the device, then the reader, so the surfaces in
            // use are released last.
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
            stopBackgroundThread();
            // Clearing the shared size makes onSurfaceTextureSizeChanged skip transforms after
            // close.
            CameraState.previewSize = null;
        }
    }

    /**
     * Returns false if no session is configured yet or the request fails. Otherwise it reissues
     * the repeating request with the new FLASH_MODE and returns that state, so the result is true
     * only when the torch was turned on. torchOn changes only after setRepeatingRequest succeeds.
     */
    @Override
    public boolean switchFlashlight(boolean on) {
        if (captureSession == null || previewBuilder == null) {
            return false;
        }
        try {
            previewBuilder.set(CaptureRequest.FLASH_MODE,
                    on ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            captureSession.setRepeatingRequest(previewBuilder.build(), null, backgroundHandler);
            torchOn = on;
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        return torchOn;
    }

    /**
     * Passes the listener on to the existing frame listener, and does nothing if initDevice has
     * not run.
     */
    @Override
    public void setOnScanListener(OnScanListener scanListener) {
        if (imageListener != null) {
            imageListener.setScanListener(scanListener);
        }
    }

    /**
     * 打开后置摄像头
     */
    @SuppressLint("MissingPermission")
    private void openCamera(int width, int height) {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Front cameras are skipped, and a camera with no LENS_FACING value still
                // qualifies.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }
                Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
                CameraState.previewSize = chooseBestPreviewSize(sizes, width, height);
                cameraId = id;
                // The first qualifying camera wins, so the order of getCameraIdList decides which
                // back camera is used.
                break;
            }
            // No qualifying camera leaves cameraId null, and the method returns before any reader
            // is created.
            if (cameraId == null) {
                return;
            }
            Size size = CameraState.previewSize;
            // maxImages 2 lets the listener hold one frame while the next is written.
            imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
            configureTransform(width, height);
            // Opening is asynchronous, and the result arrives in stateCallback on
            // backgroundHandler.
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the camera open result on the background thread and keeps the device only while a
     * reader still exists.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (Camera2Preview.this) {
                // A null reader means closeDevice ran while the open was pending, so the camera is
                // released instead of kept.
                if (imageReader == null) {
                    camera.close();
                    return;
                }
                cameraDevice = camera;
                createPreviewSession();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Only the device is cleared here; captureSession keeps its old value.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            LogUtils.logError(tag, "camera error:" + error);
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * 预览会话：TextureView + ImageReader，连续对焦
     */
    private void createPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            Size size = CameraState.previewSize;
            texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
            Surface previewSurface = new Surface(texture);
            Surface readerSurface = imageReader.getSurface();

            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(previewSurface);
            previewBuilder.addTarget(readerSurface);
            // Continuous-video autofocus keeps refocusing without a trigger request.
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);

            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, readerSurface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // A null device means the camera was closed or lost during
                            // configuration, so the session is not stored.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            try {
                                // Reapplies the saved torch state, because each new request
                                // builder starts with the flash off.
                                previewBuilder.set(CaptureRequest.FLASH_MODE,
                                        torchOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                                captureSession.setRepeatingRequest(previewBuilder.build(), null, backgroundHandler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            LogUtils.logError(tag, "configure failed");
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选取预览分辨率：优先与控件同比例的最大尺寸，其次比例相近的尺寸，否则取最大尺寸
     */
    private Size chooseBestPreviewSize(Size[] choices, int viewWidth, int viewHeight) {
        // Ordering the sides as long and short makes the test the same for portrait and landscape
        // views.
        int screenWidth = Math.max(viewWidth, viewHeight);
        int screenHeight = Math.min(viewWidth, viewHeight);
        List<Size> sizes = new ArrayList<>();
        for (Size size : choices) {
            if (size.getHeight() == size.getWidth() * screenHeight / screenWidth) {
                sizes.add(size);
            }
        }
        if (sizes.size() > 0) {
            return (Size) Collections.max(sizes, new SizeComparator());
        }

        float rate = screenWidth * 1.0f / screenHeight;
        List<SizeInfo> infos = new ArrayList<>();
        for (Size size : choices) {
            float rateNew = size.getWidth() * 1.0f / size.getHeight();
            if (Math.abs(rateNew - rate) <= 0.2 && size.getHeight() >= screenHeight) {
                SizeInfo info = new SizeInfo();
                info.setRate(rateNew);
                info.setSize(size);
                info.setCha(Math.abs(rate - rateNew));
                infos.add(info);
            }
        }
        if (infos.size() > 0) {
            return ((SizeInfo) Collections.max(infos, new SizeInfoComparator())).getSize();
        }
        return (Size) Collections.max(Arrays.asList(choices), new SizeComparator());
    }

    /**
     * 预览画面按屏幕方向旋转并铺满控件
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        Size size = CameraState.previewSize;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, size.getHeight(), size.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // For a 1920x1080 view and 1920x1080 preview, this gives max(1080/1080, 1920/1920) =
            // 1, so no extra scaling.
            float scale = Math.max((float) viewHeight / size.getHeight(), (float) viewWidth / size.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            matrix.postRotate(180, centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    /**
     * Does nothing if a thread is already running, so repeated opens reuse one thread.
     */
    private void startBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("Camera2Preview");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            // quitSafely lets messages already due finish before the looper stops, and the fields
            // are cleared so the next open starts a new thread.
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The delayed path from openDevice, using the surface's own size.
        openCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Skips the transform until openCamera has picked a size, and after close.
        if (CameraState.previewSize != null) {
            configureTransform(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
