/*
 * Shares storage locations and scanning state across the app through static fields. These cover
 * database access objects, fixed directory and file paths under external storage, and mutable
 * flags and thresholds for scanning, vibration and uploads.
 */
package com.priberio.qccheck.config;

import android.os.Build;
import android.os.Environment;

import com.priberio.qccheck.core.database.FriendDao;
import com.priberio.qccheck.core.database.NewFriendDao;
import com.priberio.qccheck.core.database.MessageDao;
import com.priberio.qccheck.core.database.SessionDao;
import com.priberio.qccheck.core.database.DbHolder;

public class StoragePaths {

    /*----------------APP专用目录及文件------------------*/
    public static DbHolder dbHolder;
    /**
     * These access objects are left null by this class and hold a value only after some caller
     * assigns them.
     */
    public static SessionDao sessionDao;
    public static FriendDao friendDao;
    public static MessageDao messageDao;
    // 扫描结果
    public static String lastScanResult = "";
    /**
     * Evaluated once at class load from Environment.getExternalStorageDirectory(). Each path below
     * is appended to it, and AppUpdateChecker saves downloaded APKs directly in it.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/priberio/qccheck";
    public static final String ICONS_DIR = ROOT_DIR + "/icons/";
    public static final String IMAGES_DIR = ROOT_DIR + "/images/";
    /**
     * Unlike the other directories, the log path adds one more qccheck segment below ROOT_DIR.
     */
    public static final String LOG_DIR = ROOT_DIR + "/qccheck/log/";
    public static final String AUDIO_DIR = ROOT_DIR + "/audio/";
    public static final String FILE_DIR = ROOT_DIR + "/file/";
    public static final String TEMP_DIR = ROOT_DIR + "/temp/";
    /**
     * A file path rather than a directory, so unlike the entries above it has no trailing slash.
     */
    public static final String BLUETOOTH_RESULT_FILE = ROOT_DIR + "/BluetoothScan/CodeResult.txt";
    // APP当前路径
    public static String appCacheDir;
    // 系统版本
    public static String osVersion = Build.VERSION.RELEASE;
    // 上一次登录的用户名
    public static String lastUserName = "";
    // 当前扫描模式
    public static int scanMode = 1;
    // 正在扫描？
    public static boolean isScanning = false;
    // 正在上传？
    public static boolean isUploading = false;
    // 扫描间隔
    public static Float scanThreshold = 0f;
    // 光感参数
    public static Float lightThreshold = 0f;
    // 是否启用震动
    public static boolean vibrateOnScan = true;
    // 缓存超时时间：单位毫秒,24小时
    public static long cacheTimeoutMillis = 1000 * 60 * 60 * 24;
    public static String CHECK_MACHINE_KEY = "priberio_checkmachine_key";

    public static NewFriendDao newFriendDao;
}
