/*
 * Decides whether a new message plays the notification sound and vibrates, based on checkboxes
 * read from SettingManager. When getNotDisturbModelCheckboxBoolean is true, both are suppressed
 * while ObtainTime reports the current time strictly inside the configured span. Otherwise only
 * the new-message, sound and vibration settings decide.
 */
package com.priberio.qccheck.util;

import android.content.Context;

import com.priberio.qccheck.util.settingManager.SettingManager;

public class NewMessageHint
{
	Context mContext;
	private PlayMessageMusic messageMusicPlayer = null;
    private VibrateThePhone phoneVibrator= null;
	
	public NewMessageHint(Context context )
	{
		mContext =context;
	}

	public void judgeNewMessageHint()
	{
		if(SettingManager.getInstance().getNotDisturbModelCheckboxBoolean())
		{
			if(!ObtainTime.getInstance().judgeTimeInSettingTime())
			{
				if(SettingManager.getInstance().getRecevier_New_Msg_Notion_Checkbox_Boolean())
				{
					if(SettingManager.getInstance().getSound_Notion_Checkbox_Boolean())
					{
						// A new player and vibrator are created on every call, so the fields only
						// keep the latest ones.
						messageMusicPlayer = new PlayMessageMusic(mContext);
						messageMusicPlayer.play();
					}
					if(SettingManager.getInstance().getVibration_Notion_Checkbox_Boolean())
					{
						phoneVibrator = new VibrateThePhone(mContext);
						phoneVibrator.startVibrate();
					}
				}
			}
		}
		else
		{
			if(SettingManager.getInstance().getRecevier_New_Msg_Notion_Checkbox_Boolean())
			{
				if(SettingManager.getInstance().getSound_Notion_Checkbox_Boolean())
				{
					messageMusicPlayer = new PlayMessageMusic(mContext);
					messageMusicPlayer.play();
				}
				if(SettingManager.getInstance().getVibration_Notion_Checkbox_Boolean())
				{
					phoneVibrator = new VibrateThePhone(mContext);
					phoneVibrator.startVibrate();
				}
			}
		}
	}
	
	
}
