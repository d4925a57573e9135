/*
 * Receives broadcasts and hands each one, with its context, to handleIntent. Because that method's
 * body is empty, receiving a broadcast currently does nothing.
 */
package com.priberio.qccheck.ui.brocastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙的广播监听器
 *
 */
public class BlueToothBroadcastReceiver extends BroadcastReceiver {

	private String tag = BlueToothBroadcastReceiver.class.getSimpleName();

	public BlueToothBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handleIntent(context,intent);
	}

	private void handleIntent(Context context,Intent intent) {

	}
}
