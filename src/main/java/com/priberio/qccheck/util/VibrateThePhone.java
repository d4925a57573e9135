/*
 * Vibrates the device for 200 ms through the Vibrator service of the context given at
 * construction.
 */
package com.priberio.qccheck.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateThePhone
{
	private Context mContext;

	public VibrateThePhone(Context context)
	{
		mContext = context;
	}

	/**
	 * Vibrates once for a new message.
	 */
	public void startVibrate()
	{
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// This call needs the VIBRATE permission.
		vibrator.vibrate(200L);
	}
}
