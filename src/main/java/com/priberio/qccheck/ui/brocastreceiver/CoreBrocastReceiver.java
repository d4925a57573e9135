/*
 * Reacts to three broadcast actions. A connectivity change is logged and, once the network is
 * back, starts a reconnect if auto-login is on. Either of the two string actions shows a message,
 * finishes activities, turns auto-login off and opens LoginActivity.
 */
package com.priberio.qccheck.ui.brocastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.priberio.qccheck.App;
import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.LoginActivity;
import com.priberio.qccheck.util.MyToastUtil;
import com.priberio.qccheck.util.PreUtils;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.xmpp.manager.ReconnectManager;

/**
 * 核心基础的广播监听器
 *
 */
public class CoreBrocastReceiver extends BroadcastReceiver {

    private static final String TAG = CoreBrocastReceiver.class.getSimpleName();

    public CoreBrocastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {// 网络情况
            // When the extra is missing it defaults to false, so such an intent is treated as
            // connected and can start a reconnect.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                    false);
            onNetworkStateChanged(noConnectivity);
        } else if (action.equals("sun_tech_action_request_request_conflict_user")) {// 服务器请求了下线
            MyToastUtil.getInstance().showCustomToastOnCenter(context.getString(R.string.string_conflict_user));
            App.finishAllActivities();
            // Auto-login is turned off before the login screen opens, so a later connectivity
            // change in onNetworkStateChanged no longer calls startReconnect.
            PreUtils.updateAutoLoginState(context, false);
            Intent intent2Login = new Intent(context, LoginActivity.class);
            // A receiver's context is not an Activity, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent2Login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2Login);
        } else if (action.equals("sun_tech_action_request_system_shutdown")) {// 服务器请求了下线
            MyToastUtil.getInstance().showCustomToastOnCenter(context.getString(R.string.string_system_shutdown));
            App.finishAllActivities();
            PreUtils.updateAutoLoginState(context, false);
            Intent intent2Login = new Intent(context, LoginActivity.class);
            intent2Login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2Login);
        }

    }

    /**
     * A reconnect starts only when connectivity is present and the stored auto-login state is
     * true. A disconnect is only logged.
     */
    public void onNetworkStateChanged(boolean noConnectivity) {
        if (noConnectivity) {
            Mylog.e(TAG, "当前网络已经断开");
        } else {
            Mylog.e(TAG, "当前网络已经连接");
            // 网络重试
            if (PreUtils.loadAutoLoginState(App.instance)) {
                ReconnectManager.getInstance().startReconnect();
            }
        }
    }
}
