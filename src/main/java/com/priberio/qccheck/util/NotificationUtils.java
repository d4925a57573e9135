/*
 * Posts a system notification with the given ticker text, the default sound and vibration, and the
 * current time as its timestamp.
 */
package com.priberio.qccheck.util;

import android.app.Notification;
import android.app.NotificationManager;

import com.priberio.qccheck.R;

public class NotificationUtils {

	public static void showNotification(String text){
		// Uses the current time as the timestamp.
		Notification notification = new Notification(R.drawable.chat_select, text, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		NotificationManager nm = SystemUtils.getNotificationManager();
		// The id is the current time divided by 100,000 ms, so calls within the same 100-second
		// bucket share an id and the later notification replaces the earlier one.
		nm.notify((int) (System.currentTimeMillis() / 100000), notification);
	}
	
}
