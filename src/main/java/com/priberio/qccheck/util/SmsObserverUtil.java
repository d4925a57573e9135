package com.priberio.qccheck.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * 短信内容观察者类
 */
public class SmsObserverUtil extends ContentObserver {
	// 收件箱短信
	public Uri SMS_INBOX = Uri.parse("content://sms/");

	private Context mContext;
	private Handler mHandler;
	private int myWhat = 0;

	/**
	 * The what value is copied into every message, so the handler can tell which observer sent it.
	 */
	public SmsObserverUtil(Context context, Handler handler, int what) {
		super(handler);
		this.mContext = context;
		this.mHandler = handler;
		this.myWhat = what;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		getSmsFromPhone();
	}

	/**
	 * 读取短信内容
	 */
	public void getSmsFromPhone() {
		ContentResolver cr = mContext.getContentResolver();
		String[] projection = new String[]{"body"};
		// 只查最近10秒内来自服务号码的短信
		long now = System.currentTimeMillis()-10000;
		// For example, if now is 1,000,000 ms, only messages dated after 990,000 ms are read.
		String where = " address = '1069000000000' " + "AND date >  "
				+ now;
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
		
		if (null == cur) {
			return;
		}
		cur.getCount();
		// With the date-desc order only the newest matching message is read. The body needs a
		// colon followed by at least 4 characters, or the parsing throws.
		if (cur.moveToNext()) {
			// 取最新一条短信中冒号后的四位验证码
			String smsBody = cur.getString(cur.getColumnIndex("body"));
			final String number = smsBody.split(":")[1].substring(0, 4);

			Message msg = new Message();
			msg.obj = number;
			msg.what = myWhat;
			mHandler.sendMessage(msg);
		}
	}
}
