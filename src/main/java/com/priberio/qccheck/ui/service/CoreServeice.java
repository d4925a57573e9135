/*
 * Runs as a started service whose only work is to register a CoreBrocastReceiver when created and
 * unregister it when destroyed. The receiver gets the system connectivity-change broadcast plus
 * two app-defined actions for as long as the service lives.
 */
package com.priberio.qccheck.ui.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.priberio.qccheck.ui.brocastreceiver.CoreBrocastReceiver;
import com.priberio.qccheck.util.log.Mylog;

public class CoreServeice extends Service{
	private static final String TAG = "CoreServeice";
	//网络变化等广播的接收者
	private CoreBrocastReceiver receiver = null;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Mylog.e(TAG, "CoreServeice  onCreate");
		initReceiver();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Mylog.e(TAG, "CoreServeice  onStart");
	}
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// The catch keeps an unregister that throws, for example for a receiver that was never
		// registered, from escaping onDestroy.
		try {
			if(receiver!=null){
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * 广播接收者
	 */
	private void initReceiver() {
		if(receiver==null){
			receiver = new CoreBrocastReceiver();
		}
		registerActions();
	}		
	private void registerActions(){
		IntentFilter filter = new IntentFilter();
		
		//网络变化
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		//网络帐号冲突
		filter.addAction("sun_tech_action_request_request_conflict_user");
		//系统关闭
		filter.addAction("sun_tech_action_request_system_shutdown");
		registerReceiver(receiver, filter);
	}
}
