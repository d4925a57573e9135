/*
 * Reads app and device state: the app's version name, the notification service of the App
 * singleton, and whether a network is connected. The network check can also show a centered error
 * toast.
 */
package com.priberio.qccheck.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priberio.qccheck.App;
import com.priberio.qccheck.R;

public class SystemUtils {

    /**
     * 当前应用的版本名，读取失败时返回 ""
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A manifest without versionName gives null here, so "" is returned, the same as on
            // lookup failure.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static NotificationManager getNotificationManager() {
        // This depends on App.instance being set before the call.
        return (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 网络是否可用；不可用且 showToast 为 true 时提示网络错误
     */
    public static boolean isNetAviable(Context context, boolean showToast) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as unavailable;
        // isConnected also rejects a network that is still connecting.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        if (!available && showToast) {
            MyToastUtil.getInstance().showToastOnCenter(context.getString(R.string.string_network_error));
        }
        return available;
    }
}
