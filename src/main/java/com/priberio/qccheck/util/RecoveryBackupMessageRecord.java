/*
 * Writes the messages held in MessageCache as JSON to a file in the app's external cache
 * directory, named by the current time from ObtainTime, and reports whether the file was opened.
 * The instance is created on first use and reused afterwards.
 */
package com.priberio.qccheck.util;

import android.content.Context;

import com.priberio.qccheck.core.cache.MessageCache;
import com.priberio.qccheck.modules.pojo.PribeRio_Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class RecoveryBackupMessageRecord {
	
	private static RecoveryBackupMessageRecord mRecoveryBackupMessageRecord = null;
	
	/*
	 * 單例設計模式
	 */
	public static RecoveryBackupMessageRecord getInstance(){
		if(mRecoveryBackupMessageRecord == null){
			mRecoveryBackupMessageRecord = new RecoveryBackupMessageRecord();
		}
		return mRecoveryBackupMessageRecord;
	}
	
	/**
	 * 備份消息記錄
	 * */
	public Boolean BackupMessageRecord(Context context){
		
		Boolean flag = false;
		
		ArrayList<PribeRio_Message> mMessageList = new ArrayList<PribeRio_Message>();
		JSONObject mJsonObj = new JSONObject();
		
		mMessageList = MessageCache.getInstance().getMessages();
		
		// The conversion runs even when the list is empty, but its result is only written when
		// there is at least one message.
		mJsonObj = JsonUtils.getInstance().messageTransformToJson(mMessageList);
		
		if(mMessageList.size() > 0){
			
			//備份文件保存在外部緩存目錄，以當前時間命名
			String time = ObtainTime.getInstance().getCurrentTime();
			 
			File cacheDir = context.getExternalCacheDir();
			// getExternalCacheDir returns null when shared storage is unavailable, and the backup
			// then reports false.
			if(cacheDir == null){
				return flag;
			}
			File file = new File(cacheDir.toString() + 
					"/" + time);
			
			PrintStream mPrintStream = null;
			
			try {
				// FileOutputStream truncates an existing file, so two backups with the same time
				// string leave only the later one.
				mPrintStream = new PrintStream(new FileOutputStream(file));
				mPrintStream.print(mJsonObj.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return flag;
			}finally{
				if(mPrintStream != null){
					mPrintStream.close();
				}
			}
			
			// True is returned only when the file could be opened; otherwise false is returned
			// above.
			flag = true;
		}
		
		return flag;
	}
	
	/**
	 * 還原消息記錄（尚未實現）
	 * */
	public void RecoveryMessageRecord(Context context){
	}

}
