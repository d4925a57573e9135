/*
 * Checks whether the current local time falls strictly inside a daily span stored in
 * SettingManager, comparing times as minutes since midnight. It also formats the current date and
 * time as strings.
 */
package com.priberio.qccheck.util;

import com.priberio.qccheck.util.settingManager.SettingManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ObtainTime
{
	private static ObtainTime mObtainTime = null;
	private static int  year=0,month=0,date=0,day=0;
	private static int hour_now=0,minute_now=0;
	public static ObtainTime getInstance()
	{
		if(mObtainTime==null)
			mObtainTime = new ObtainTime();
		return mObtainTime;
	}

	public Boolean  judgeTimeInSettingTime()
	{
		Boolean isIn = false;
		Calendar calendar = Calendar.getInstance();
		
		// The static hour and minute fields are overwritten on every call.
		hour_now = calendar.get(Calendar.HOUR_OF_DAY);
		minute_now   = calendar.get(Calendar.MINUTE);
		
		int starthour=0,startminute=0;
		int endhour=0,endminute=0;
		int timestart=0,timeend=0,timenow=0;
		
		starthour   = SettingManager.getInstance().getStartTimeHour();
		startminute = SettingManager.getInstance().getStartTimeMinute();
		endhour  = SettingManager.getInstance().getEndTimeHour();
		endminute = SettingManager.getInstance().getEndTimeMinute();

		// Spans whose start comes after end, including same-hour ones such as 10:50-10:20, wrap past midnight.
		if(starthour*60+startminute<=endhour*60+endminute)//10:20-12:20
		{
			// Example: 10:20-12:20 gives 620 to 740; at 11:00 the current value 660 is inside,
			// while exactly 10:20 (620) is outside because both ends are exclusive. A span whose
			// start equals its end never matches.
			timestart  = starthour*60  + startminute;
			timenow  = hour_now*60 + minute_now;
			timeend = endhour*60  + endminute;
		}
		else if(starthour*60+startminute>endhour*60+endminute)//10:20-08:20
		{
			timestart  = starthour*60  + startminute;
			// only times after midnight belong to the next day
			timenow  = (hour_now*60 + minute_now < timestart ? hour_now+24 : hour_now)*60 + minute_now;
			// Example: 22:00-06:00 gives 1320 to 1800; at 02:00 the current value becomes 26*60 =
			// 1560, which is inside; at 23:00 it stays 1380, also inside; at 12:00 it becomes
			// 2160, which is outside.
			timeend = (endhour+24)*60  + endminute;
		}
		if(timenow>timestart&&timenow<timeend)
		{
			isIn = true;
		}
		else
		{
			isIn = false;
		}
		return isIn;
	}

	public String getCurrentTime()//yyyy-MM-dd HH:mm:ss
	{
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(new Date());
	}
	public String getCurrentMonth()
	{
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
		return sDateFormat.format(new Date());
	}
}
