/*
 * Holds process-wide mutable state as public static fields that any code can read and overwrite:
 * server and XMPP host names, the logged-in user's identity and session values, notification and
 * sound switches, a vCard, a contact list and pending push targets. The only logic is the cached
 * current location. getCurrentLocation fetches it again from LocationManager whenever the cached
 * value is missing or holds a placeholder coordinate.
 */
package com.priberio.qccheck.config;

import com.priberio.qccheck.modules.pojo.BingContentList;
import com.priberio.qccheck.modules.pojo.Location;
import com.priberio.qccheck.util.localmanager.LocationManager;

import java.util.ArrayList;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * 全局变量
 */
public class AppGlobals {

    public static String backupHost = "s.vendor.example";
    /**
     * Takes backupHost's value once, at class initialisation, so later assignments to backupHost
     * do not change serverHost.
     */
    public static String serverHost = backupHost;// 服务器地址
    public static String xmppHost = "localhost";
    public static String conferenceHost = "conference.localhost";

    public static String xmppUser = "";
    public static String xmppUserId = "";
    public static String loginToken = "";

    // email login state
    public static Boolean isOnline = false;
    // device tag
    public static String deviceCode = "d40";
    public static boolean notifyEnabled = true;

    public static VCard myVCard = new VCard();
    // contact and ID card
    public static ArrayList<BingContentList> bingContents = new ArrayList<>();

    public static String lastError = null;
    // 是否勾选声音
    public static Boolean soundEnabled = true;
    public static boolean debugMode = false;

    // 用户头像
    public static String userAvatar = "";
    // 用户昵称
    public static String userNickname = "";
    // 用户帐号
    public static String userAccount = "";

    //  SessionID
    public static String sessionId = "";
    public static boolean autoLogin = true;

    //// 是否使用测试服务器
    public static final Boolean USE_TEST_SERVER = false;
    //// 是否启用自动上传日志
    public static final Boolean ENABLE_LOG_UPLOAD = false;

    /**
     * Read through getCurrentLocation, which may replace it; setCurrentLocation overwrites it
     * directly.
     */
    private static Location currentLocation = null;

    // push相关参数
    public static String pendingJid = null;
    public static String pendingFilePath = null;

    public static Location getCurrentLocation() {
        // A coordinate of exactly 0.0 or Double.MIN_VALUE on either axis counts as unset, so a
        // real fix on longitude 0.0 also triggers a new fetch.
        if(null == currentLocation ||
                0.0 == currentLocation.longitude || 0.0 == currentLocation.latitude ||
                Double.MIN_VALUE == currentLocation.longitude ||
                Double.MIN_VALUE == currentLocation.latitude) {

            // The fetched value is cached even when it is null or another placeholder, so the next
            // call fetches again.
            currentLocation = LocationManager.getInstance().getLocation();
        }

        return currentLocation;
    }

    public static void setCurrentLocation(Location location) {
        AppGlobals.currentLocation = location;
    }
}
