/*
 * Lazily created singleton that decodes camera frames on a shared executor and reports results to
 * a listener through a message handler. startScan submits one task per call. The task pulls bytes
 * from a FrameHolder and crops them to the on-screen scan area, which is computed once and cached.
 * In tracing and authentic-identification modes it reshapes the crop toward a 720×720 square for
 * the native DecodeManager; in QR mode it rotates the crop 90° for the ZXing reader. The volatile
 * flags scanning and allowScan are cleared under the class lock by the first accepted result, so
 * later frames are ignored until resumeScan or reset re-arms them. setScreenInfo should run before
 * frames arrive; otherwise the whole frame is decoded.
 */
package com.priberio.decode.decode;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;

import com.codec.core.Decoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ixletra.lib.DecodeManager;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.preview.frame.FrameData;
import com.priberio.decode.camera.preview.frame.FrameHolder;
import com.priberio.decode.camera.preview.frame.FrameInfo;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.config.AppConfig;
import com.priberio.decode.decode.crop.FrameCropper;
import com.priberio.decode.decode.dispose.DecodeResultDispatcher;
import com.priberio.decode.decode.request.DecodeResult;
import com.priberio.decode.decode.request.ScanArea;
import com.priberio.decode.executor.ScanExecutor;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.scan.result.ScanResultHandler;
import com.priberio.decode.scan.result.test.TestInfo;
import com.priberio.decode.utils.log.LogUtil2;
import com.priberio.lib.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 扫描解码器
 */
public class ScanDecoder {
    private final static String TAG = "a";

    private static volatile ScanDecoder instance;

    private MultiFormatReader multiFormatReader;
    private Decoder mDecoder;
    private DecodeManager decodeManager;
    private Map<DecodeHintType, Object> decodeHints;
    /**
     * scanning decides whether a submitted task does any work, while allowScan decides whether a
     * decoded text may still be accepted as the result.
     */
    private volatile boolean scanning = true;
    private volatile boolean allowScan = true;
    /**
     * Gates the native decoder only; setScanMode turns it off for QR mode.
     */
    private volatile boolean decodeEnabled = true;
    private Set<String> recentResults = new LinkedHashSet();
    private Random random = new Random();

    /**
     * Static, so the mode is shared by every task. Tasks read it when they run, not when they are
     * submitted.
     */
    private static ScanType scanType = ScanType.tracing;
    /**
     * One instance is reused for every post. Its fields are overwritten on each call, and the same
     * reference goes into each message.
     */
    private ScanResult scanResult;
    /**
     * Created on the first native decode and reused afterwards, with code, type and duration
     * overwritten each time.
     */
    private DecodeResult scanInfo;
    private OnScanListener listener;
    private ScanResultHandler resultHandler;

    /**
     * Screen size and scan-frame rectangle in screen coordinates, stored by setScreenInfo and read
     * by computeCropRect.
     */
    Point screenPoint;
    Rect screenRect;
    /**
     * Crop rectangle in frame coordinates, kept until reset clears it, so later frame-size changes
     * are not picked up.
     */
    private Rect cachedRect;
    private int retryCount = 0;
    private int failCount = 0;

    DecodeResultDispatcher processor = new DecodeResultDispatcher();

    /**
     * Double-checked lazy singleton; instance is volatile.
     */
    public static ScanDecoder getInstance() {
        if (instance == null) {
            synchronized (ScanDecoder.class) {
                if (instance == null) {
                    instance = new ScanDecoder();
                }
            }
        }
        return instance;
    }

    private ScanDecoder() {
        initReader();
    }

    private void initReader() {
        decodeManager = new DecodeManager();
        scanResult = new ScanResult();

        mDecoder = new Decoder();
        // Only the last call's mode, 1, stays in effect.
        mDecoder.setMode(2);
        mDecoder.setMode(1);

        // An empty POSSIBLE_FORMATS list leads MultiFormatReader to fall back to its default set
        // of readers.
        List<BarcodeFormat> decodeFormats = new ArrayList<>();
        decodeHints = new EnumMap<>(DecodeHintType.class);

        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(decodeHints);

        // Clears the shared crop-ready flag, which decodeBytes reads in authentic-identification
        // mode.
        AppConfig.Crop.cropReady = false;
    }

    public void startScan(final boolean isFrameData, final FrameHolder holder, OnScanListener listener) {
        // The handler is built from the listener only on the first send. A different listener
        // therefore reaches the handler only after reset has discarded it.
        this.listener = listener;
        // In every mode except QR, scanning stops before any task is submitted when the network
        // switch is off.
        if (ScanType.qr != scanType) {
            if (!AppConfig.Switches.networkEnabled) {
                // Reports state 10002 through the listener and returns without submitting a task.
                postResult("\u7f51\u7edc\u6ca1\u6709\u8fde\u63a5\uff1f\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e.", 10002, 1);
                LogUtil2.logDebug(TAG, "\u7f51\u7edc\u9519\u8bef");
                return;
            }
        }

        Runnable scanTask = new Runnable() {
            @Override
            public void run() {
                // The task returns without work when scanning was stopped, e.g. after a result or
                // pause; reset arms it again.
                if (!scanning) {
                    return;
                }
                // 是否存在数据
                if (isFrameData) {
                    FrameData data = holder.getData();
                    byte[] frameData = extractBytes(data);

                    try {
                        if (ScanType.qr != scanType) {
                            decodeFrame(frameData, data.getWidth(), data.getHeight(), scanType);
                        } else {
                            decodeMirrored(frameData, data.getWidth(), data.getHeight(), ScanType.qr);
                        }
                    } catch (Exception e) {
                        // Any exception from cropping or decoding is printed and that frame is
                        // dropped; the next startScan call tries again.
                        e.printStackTrace();
                    }
                } else {
                    FrameInfo info = holder.getInfo();
                    byte[] frameData = extractBytes(info);
                    try {
                        if (ScanType.qr != scanType) {
                            decodeFrame(frameData, info.getWidth(), info.getHeight(), scanType);
                        } else {
                            decodeMirrored(frameData, info.getWidth(), info.getHeight(), ScanType.qr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Each call handles one frame, so the caller must invoke startScan for every frame it
        // wants decoded.
        ScanExecutor.getInstance().getExecutor().submit(scanTask);
    }

    /**
     * 提取帧信息的数据字节
     */
    private byte[] extractBytes(FrameInfo frameInfo) {
        byte[] luminance = frameInfo.getData();
        // 长度与宽高不符时按裁剪区域复制
        if (luminance.length != frameInfo.getHeight() * frameInfo.getWidth()) {
            // For example, a 640×480 plane with a padded row stride of 672 is longer than 307200
            // bytes, so rows are copied out using the row and pixel stride.
            luminance = FrameCropper.copyRectBytes(frameInfo.getCropRect(), frameInfo.getRowStride(), frameInfo.getPixelStride(), frameInfo.getData());
        }
        return luminance;
    }

    /**
     * 裁剪视频流数据字节
     */
    private byte[] extractBytes(FrameData data) {
        byte[] luminance = FrameCropper.copyPrefix(data.getBytes(), data.getWidth(), data.getHeight());
        return luminance;
    }

    // 视频流
    private void decodeFrame(byte[] data, int width, int height, ScanType scanType) {
        // 计算扫描区域
        Rect cropRect = computeCropRect(width, height);
        // Copies only the scan-area pixels, producing a buffer cropWidth×cropHeight in size.
        byte[] frameRegion = FrameCropper.cropRegion(data, width, height, cropRect);

        byte[] frameData = null;
        // Target rectangle for a 720×720 decode area, centered within the crop.
        Rect region = FrameCropper.centerRect(cropRect.width(), cropRect.height(), 720, 720);

        int cropWidth = cropRect.width();
        int cropHeight = cropRect.height();
        // 非正方形区域
        if (cropHeight != cropWidth) {
            byte[] squareData = FrameCropper.cropToSquare(frameRegion, cropWidth, cropHeight);
            // The square side is the shorter crop dimension. For example, a 1080×1440 crop gives
            // 1080 and a 720 target centered inside it.
            int minVal = cropWidth > cropHeight ? cropHeight : cropWidth;
            Rect cropRect2 = FrameCropper.centerRect(minVal, minVal, 720, 720);
            if (cropHeight > cropWidth) {
                // When the square is larger than the target, the target is cut out; otherwise
                // cropCentered fits the smaller square to it.
                if (cropWidth > cropRect2.width()) {
                    frameData = FrameCropper.cropRect(squareData, cropWidth, cropRect2);
                } else {
                    frameData = FrameCropper.cropCentered(squareData, cropWidth, cropWidth, cropRect2);
                }
            } else {
                if (cropHeight > cropRect2.width()) {
                    frameData = FrameCropper.cropRect(squareData, cropHeight, cropRect2);
                } else {
                    frameData = FrameCropper.cropCentered(squareData, cropHeight, cropHeight, cropRect2);
                }
            }

        } else {
            if (cropWidth > region.width()) {
                frameData = FrameCropper.cropRegion(frameRegion, cropWidth, cropHeight, region);
            } else {
                frameData = FrameCropper.cropCentered(frameRegion, cropWidth, cropHeight, region);
            }
        }

        int r;
        // 取宽高中较大值
        if (width < height) {
            r = height;
        } else {
            r = width;
        }
        // 二维码
        if (ScanType.qr != ScanDecoder.scanType) {
            decodeBytes(frameData, r, scanType);
        }
    }

    //二维码处理
    private void decodeMirrored(byte[] luminance, int sourceWidth, int sourceHeight, ScanType scanType) {
        Rect cropRect = computeCropRect(sourceWidth, sourceHeight);
        byte[] region = FrameCropper.cropRegion(luminance, sourceWidth, sourceHeight, cropRect);
        byte[] captured = new byte[region.length];
        // Rotates the region 90° clockwise into a buffer whose rows are cropRect.height() long.
        // For example, with a 3×2 region, pixel (x=0, y=0) lands at index 1 and pixel (2, 1) lands
        // at index 4.
        for (int y = 0; y < cropRect.height(); y++) {
            for (int x = 0; x < cropRect.width(); x++) {
                captured[x * cropRect.height() + cropRect.height() - y - 1] = region[x + y * cropRect.width()];
            }
        }

        if (ScanType.qr == scanType) {
            decodeLuminance(captured, cropRect, scanType);
        }
    }

    // ********解析*********//

    private void decodeBytes(byte[] frameData, int cutWidth, ScanType scanType) {
        // Off in QR mode, where decoding goes through ZXing instead.
        if (!decodeEnabled) {
            return;
        }
        // The measured decode time, not a clock time, is what gets stored through setTimestamp.
        long timestamp = System.currentTimeMillis();
        String decoded = decodeManager.decodeBytes(frameData, cutWidth, scanType.getValue());
        long duration = System.currentTimeMillis() - timestamp;

        if (null != decoded) {
            // 授权检测
            if (!SDKManager.getInstance().checkAuthStatus()) {
                postResult("\u6388\u6743\u4fe1\u606f\u83b7\u53d6\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", 10003, 1);
                LogUtil2.logDebug(TAG, "\u79d8\u94a5\u672a\u6388\u6743");
                return;
            }
            // The class lock is shared with decodeLuminance, and allowScan is re-checked under it,
            // so concurrent tasks yield one accepted result per arming.
            synchronized (ScanDecoder.class) {
                if (this.allowScan) {
                    scanning = false;
                    allowScan = false;
                    if (scanInfo == null) {
                        scanInfo = new DecodeResult();
                    }
                    scanInfo.setCode(decoded);
                    scanInfo.setScanType(scanType);
                    scanInfo.setTimestamp(duration);

                    // In authentic mode, when neither the crop-ready flag nor the scan flag is
                    // set, scanning is re-armed at once instead of posting state 2. Tracing mode
                    // posts nothing here and relies on the dispatcher.
                    if (scanType == ScanType.authenticIdentification) {
                        if (!AppConfig.Crop.cropReady && !AppConfig.Flags.scanEnabled) {
                            resumeScan();
                        } else {
                            postResult(decoded, 2, scanType.getValue());
                        }
                    }
                    // Dispatch runs for both native modes while the class lock is still held.
                    dispatchScanInfo(scanInfo);
                }
            }

        }
    }

    private synchronized void decodeLuminance(byte[] luminance, Rect rect, ScanType scanType) {
        int width = rect.width();
        int height = rect.height();
        String text = null;
        // 旋转后的数据以高度为行宽
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, height, width, 0, 0, height, width, false);

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        try {
            // decodeWithState reuses the hints set in initReader and throws NotFoundException when
            // no code is found.
            text = multiFormatReader.decodeWithState(bitmap).getText();
            if (text != null) {
                synchronized (ScanDecoder.class) {
                    if (null != text) {
                        if (allowScan) {
                            scanning = false;
                            allowScan = false;
                            // The first QR text accepted after arming is posted with state 1 and
                            // stops scanning.
                            postResult(text, 1, scanType.getValue());
                        }
                    }
                }
            }
        } catch (NotFoundException e) {
            // 未发现
            e.printStackTrace();
        } finally {
            // Runs whether or not a code was found, so the reader starts each frame without state
            // from the previous attempt.
            multiFormatReader.reset();
        }
    }

    //******************//

    public void dispatchScanInfo(DecodeResult scanInfo) {
        processor.handleScanResult(this, scanInfo);
    }

    public void postResult(String result, int state, int scanType) {
        scanResult.result = result;
        scanResult.state = state;
        scanResult.scanType = scanType;
        sendResult(scanResult);
    }

    /**
     * Same effect as postResult, with state and text in the other order.
     */
    public void postResultState(int state, String result, int scanType) {
        scanResult.result = result;
        scanResult.state = state;
        scanResult.scanType = scanType;
        sendResult(scanResult);
    }

    public void postTestResult(int state, String result, int scanType, TestInfo testInfo) {
        scanResult.result = result;
        scanResult.state = state;
        scanResult.scanType = scanType;
        // Other post methods never clear testInfo, so it stays on the shared result for later
        // posts.
        scanResult.testInfo = testInfo;
        sendResult(scanResult);
    }

    /**
     * Synchronized so concurrent posts create only one handler. Each post is sent as message 1000
     * carrying the shared result object.
     */
    public synchronized void sendResult(ScanResult result) {
        if (resultHandler == null) {
            resultHandler = new ScanResultHandler(listener);
        }
        Message message = resultHandler.obtainMessage(1000, result);
        resultHandler.sendMessage(message);
    }

    public synchronized void setScanMode(int mode) {
        // Mode 0 is tracing, 1 is authentic identification, and 2 is QR with native decoding off;
        // any other value falls back to tracing.
        switch (mode) {
            case 0:
                decodeEnabled = true;
                scanType = ScanType.tracing;
                break;
            case 1:
                decodeEnabled = true;
                scanType = ScanType.authenticIdentification;
                break;
            case 2:
                decodeEnabled = false;
                scanType = ScanType.qr;
                break;
            default:
                decodeEnabled = true;
                scanType = ScanType.tracing;
                break;
        }
    }

    /**
     * Re-arms scanning without touching the cached crop rectangle or the handler.
     */
    public void resumeScan() {
        scanning = true;
        allowScan = true;
    }

    public void pauseScan() {
        scanning = false;
        allowScan = false;
    }

    /**
     * Besides re-arming, reset drops pending result messages and the handler with its listener, so
     * the next send builds a handler for the latest listener. It also clears the cached crop,
     * which forces a recomputation.
     */
    public synchronized void reset() {
        this.scanning = true;
        this.allowScan = true;
        if (resultHandler != null) {
            resultHandler.removeMessages(1000);
            resultHandler.clearListener();
            resultHandler = null;
        }
        cachedRect = null;
        recentResults.clear();
    }

    public synchronized void setScreenInfo(ScanArea area) {
        // A null area is ignored. The cached crop is not cleared here, so a new area takes effect
        // only after reset.
        if (null != area) {
            LogUtils.logInfo(TAG, "ScreenInfo");
            screenPoint = area.getPoint();
            screenRect = area.getRect();
        }
    }

    /**
     * Maps the screen scan rectangle into frame coordinates, treating the camera frame as
     * landscape. For example, on a 1080×1920 screen with rect (140, 560, 940, 1360) and a
     * 1920×1080 frame, the result is Rect(560, 140, 1360, 940).
     */
    private synchronized Rect computeCropRect(int width, int height) {
        if (null != screenPoint && null != screenRect) {
            if (cachedRect != null) {
                return cachedRect;
            }

            int cameraWidth;
            int cameraHeight;
            int frameTop;
            int frameLeft;

            if (screenPoint.x < screenPoint.y) {
                cameraWidth = screenPoint.y;
                cameraHeight = screenPoint.x;
                frameTop = screenRect.top;
                frameLeft = screenRect.left;
            } else {
                cameraWidth = screenPoint.x;
                cameraHeight = screenPoint.y;
                frameTop = screenRect.left;
                frameLeft = screenRect.top;
            }
            int frameWidth = screenPoint.x < screenPoint.y ? screenRect.height() : screenRect.width();
            int frameHeight = screenPoint.x < screenPoint.y ? screenRect.width() : screenRect.height();

            int leftOffset = frameTop * width / cameraWidth;
            int topOffset = frameLeft * height / cameraHeight;
            int scaledWidth = frameWidth * width / cameraWidth;
            int scaledHeight = frameHeight * height / cameraHeight;
            cachedRect = new Rect(
                    leftOffset,
                    topOffset,
                    leftOffset + scaledWidth,
                    topOffset + scaledHeight
            );
            return cachedRect;
        }
        LogUtils.logError(TAG, "id \u5931\u8d25");
        // Without screen info, the full frame is used, and this fallback is not cached.
        return new Rect(0, 0, width, height);
    }
}
