/*
 * Holds process-wide mutable settings and counters as public static fields, grouped in nested
 * classes, with no accessors or locking, so any class can read or change them directly. Preview,
 * screen, crop and rectangle sizes start as preset numbers. Storage paths are built once from the
 * external storage root when the class loads. Several defaults are copied from other fields at
 * load time, so later changes to the source field do not carry over to them.
 */
package com.priberio.decode.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用配置
 */
public class AppConfig {
    public static int previewWidth    = 720;  // 相机预览宽度
    public static int previewHeight   = 720;  // 相机预览高度
    public static int frameWidth      = 720;
    public static int frameHeight     = 720;
    public static int screenWidth     = 960;  // 实际屏幕宽度
    public static int screenHeight    = 960;  // 实际屏幕高度
    public static int decodeMode      = 0;
    public static int maxWidth        = 1920; // 相机最大预览尺寸
    public static int mediumWidth     = 1280; // 相机较小预览尺寸
    public static int rectLeft        = 126;
    public static int rectTop         = 125;
    public static int rectSize        = 200;
    public static int cropLeft        = 126;
    public static int cropTop         = 125;
    public static int cropSize        = 200;
    public static long shortDelay     = 2000;
    public static long longDelay      = 3000;
    /**
     * Copies shortDelay's value (2000) once at class load; assigning shortDelay later leaves
     * defaultDelay unchanged.
     */
    public static long defaultDelay   = shortDelay;
    public static long tickDelay      = 200;
    public static int lineWidth       = 170;   // 居中的对焦框的宽
    public static int lineLength      = 200;
    /**
     * The same one-time copy: it starts at 170 from lineWidth and does not follow later changes to
     * lineWidth.
     */
    public static int frameLineWidth  = lineWidth;  // 整个画面的对焦框的宽
    public static boolean enabled     = true;

    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
    public static final String pribeRioDir = externalStorageRoot + File.separator + "PribeRio" + File.separator;
    /**
     * The two roots are built differently: pribeRioDir uses File.separator and ends with a
     * separator, while sdkDir appends a literal slash path with no trailing separator, so the
     * subfolders below add their own slashes.
     */
    public static final String sdkDir = Environment.getExternalStorageDirectory() + "/priberio/sdk";
    public static final String iconsDir = sdkDir + "/icons/";
    public static final String imagesDir = sdkDir + "/images/";
    public static final String logDir = sdkDir + "/log/";

    public static int scanCount     = 0;
    public static int errorCount    = 0;
    public static String deviceName  = "";
    public static String deviceModel = "";
    public static int decodeFlags   = 0;

    public static boolean machineChecked        = false;
    /**
     * 24 * 3600 * 1000 = 86,400,000 fits in int, so the int product is exact before it widens to
     * long.
     */
    public static long oneDayMillis   = 24 * 3600 * 1000;
    /**
     * Both key names are built from MachineInfo.machineId and machineCode once, when AppConfig
     * loads; later changes to those fields do not rebuild them.
     */
    public static String machineKeyName      = MachineInfo.machineId + "__" + MachineInfo.machineCode + "_priberio_checkmachine_key";
    public static String machineTimeKeyName  = MachineInfo.machineId + "__" + MachineInfo.machineCode + "_priberio_checkmachine_time_key";
    public static List<Integer> codeTypes    = new ArrayList<>();
    public static int lastCode      = -1;
    /**
     * 是否已经初始化配置项
     */
    public static boolean initialized = false;
    /**
     * 是否开启自动对焦功能
     */
    public static boolean autoFocus = true;
    public static boolean reserved  = false;
    public  static boolean paused = false;
    /**
     * 是否开启调试模式
     */
    public static boolean debug = false;
    public static boolean supported = false;
    public static boolean registered   = false;
    /**
     * 已选中的相机
     */
    public static Class cameraClass = null;

    public static String firstType    = "1";
    public static String secondType   = "73";
    public static String thirdType    = "3";
    public static String fourthType   = "107";
    public static String fifthType    = "2";
    public static String sixthType    = "3";
    public static String seventhType  = "1";
    public static String eighthType   = "57";

    /**
     * The groups capture the string references at load time, so reassigning firstType through
     * fourthType later does not change typeGroupA or typeGroupB.
     */
    public static String[] typeGroupA = {firstType, thirdType};
    public static String[] typeGroupB = {secondType, fourthType};
    public static boolean flashOn = false;

    /**
     * 重试次数
     */
    public static int retryTimes = 0;

    public static String sdkVersion = "4.0.0";
    public static Context context;
    public static final MachineInfo machineInfo = new MachineInfo();
    public static final Identity identity = new Identity();

    public static class Identity {
        /**
         * 标识用户相关信息
         */
        public static String userId     = "";
        public static String appId      = "";
        public static String appKey     = "";
        public static String appSecret;
        public static String token      = "";
    }

    public static class Flags {
        /**
         * 是否能够扫码
         */
        public static boolean scanEnabled   = false;
        /**
         * 是否开启解码
         */
        public static boolean decodeEnabled = false;
    }

    public static class Switches {
        /**
         * 是否联网
         */
        public static boolean networkEnabled = true;

    }

    public static class Crop {
        public static boolean cropReady = false;
        public static int cropWidth     = 126;
        public static int cropHeight    = 125;
        public static int          cropMax      = 350;
        public static int          cropMin      = 65;
    }

    public static class MachineInfo {
        public static String machineId      = "";
        public static String machineCode    = "";
        public static String serial         = "";
        public static String machineVersion = "0";
        public static String machineName    = "";
    }

    public static class Metrics {
        public static double latitude  = -1;
        public static double longitude = -1;
        public static String address   = "";
    }
}
