/*
 * Plays the device's default notification sound once, using the Context passed at construction.
 */
package com.priberio.qccheck.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class PlayMessageMusic 
{
	private Context mContext;
	
	public PlayMessageMusic(Context context)
	{
		mContext =context;
	}
	
	public void play()
	{
		// Resolves whatever the current default notification sound is, rather than a fixed file.
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        
		Ringtone r = RingtoneManager.getRingtone(mContext, notification);
        // getRingtone can return null, in which case nothing is played.
        if (r != null)
            r.play();
	}
	
	
}
