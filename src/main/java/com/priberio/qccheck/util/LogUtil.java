/*
 * Appends timestamped text lines to one log file under StoragePaths.LOG_DIR. The file is opened
 * lazily on the first logToSD call, and one static writer stays open for later calls. logToSD is
 * synchronized, so concurrent callers write whole lines in turn. When the file reaches
 * MAX_FILE_SIZE bytes it is deleted and recreated through createNewLogFile, which reopens the
 * writer. The sdCardChange receiver rebuilds the same file and writer on a media-mounted broadcast
 * and drops them on unmount, so all three paths share file, stream and outputStreamWriter.
 */
package com.priberio.qccheck.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.util.log.Mylog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil 
{	
	private static final String THIS = "LogUtil";
	/**
	 * Size limit in bytes, compared against File.length(); logToSD rotates at 2,000,000 bytes or
	 * more, while the receiver rotates only above it.
	 */
	private static final int  MAX_FILE_SIZE = 2000000;			
	/**
	 * This is null whenever opening failed, when rotation closed it and no new file could be made,
	 * or after unmount; every write checks for null and drops the line.
	 */
	private static OutputStreamWriter outputStreamWriter ;		
	public static final String pathName = StoragePaths.LOG_DIR; 
	public static final String fileName = "/AndroidRec.txt";	
	private static File file = null;							
	private static FileOutputStream stream = null;				
	public static final String INFO = "INFO";	 				
	public static final String WARN = "WARN";	  
	public static final String ERROR = "ERROR"; 

	private static boolean isInit=false;
	
	public static synchronized void  logToSD(String tag, String level, String log)
	{
		if(log==null) return ;
		// The flag is set before any step runs, so setup happens at most once per process; if
		// mkdirs or createNewFile fails here, the writer stays null and every later line is
		// dropped without an error.
		if(!isInit){
			isInit=true;
			if (file == null) 							
			{
				File path = new File(pathName);
				file = new File(pathName + fileName);
				if (!path.exists()) {					
					if (!path.mkdirs())
						return;						
				}

				if (!file.exists()) 
				{
					try 
					{
						if (!file.createNewFile()) 
						{
							return;
						}
					}
					catch (IOException e) 
					{						
						e.printStackTrace();
					}
				}

				try 
				{
					// Append mode keeps entries already in the file instead of truncating it.
					stream = new FileOutputStream(file, true);
				} 
				catch (FileNotFoundException e) 
				{					
					e.printStackTrace();
				}

				try 
				{
					// This first writer encodes UTF-8, while the writers opened after rotation and
					// on mount use GBK.
					outputStreamWriter = new OutputStreamWriter(stream,"utf-8");
				}
				catch (java.io.UnsupportedEncodingException e) 
				{
					e.printStackTrace();		
				}
			}
		}
		if (file != null && file.exists()) 		
		{
			// Example: a 2,000,005-byte file is rotated before this line is written, so the new
			// line starts the fresh file.
			if (file.length() >= MAX_FILE_SIZE) 
			{
				if (outputStreamWriter != null)
				{
					try
					{
						outputStreamWriter.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					outputStreamWriter = null;
				}
				file.delete();
				// If createNewLogFile fails, outputStreamWriter stays null and this line is
				// dropped by the null check below.
				createNewLogFile();
			}
		}

		try 
		{
			SimpleDateFormat sdf = new SimpleDateFormat ("MM-dd HH:mm:ss");			
			long temp = System.currentTimeMillis();									
			Date time  = new Date(temp); 
			
			String format = sdf.format(time);	
			// Each entry has the shape "MM-dd HH:mm:ss: tag/log" followed by CRLF.
			String  str = format + ": " + tag+"/"+log +"\r\n";	

			if(outputStreamWriter != null)
			{
				outputStreamWriter.write(str);  
				// Flushing after every line gets each entry to the file without waiting for the
				// writer to be closed.
				outputStreamWriter.flush();
			}
		} 
		catch (Exception e) 
		{			
			e.printStackTrace();
		}
	}

	/**
	 * Returns false and leaves outputStreamWriter null if the file cannot be created or opened;
	 * createNewFile also returns false when the file already exists. logToSD ignores the result.
	 */
	private static synchronized boolean createNewLogFile()
	{
		boolean b = true;
		try 
		{
			b=	file.createNewFile();
		} 
		catch (IOException e)
		{			
			e.printStackTrace();
			b = false;	
			return b;
		}
		if (!b)
		{
			return b;
		}
		
		try {
			stream = new FileOutputStream(file, true);			// open stream
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			b = false;
			return b;
		}
		
		try {
			outputStreamWriter = new OutputStreamWriter(stream,"GBK");		// create output stream writer and set encoding GBK

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			b = false;
			return b;
		}

 		return b;
	}
	
					
	/**
	 * On mount, recreates the directory and file, empties an oversized file and opens a GBK writer
	 * in append mode. On unmount, clears file and closes both stream and writer, so later logToSD
	 * calls skip rotation and drop their lines. isInit stays true, so logToSD never reopens the
	 * file itself.
	 */
	private static BroadcastReceiver sdCardChange = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action != null)
			{
				if (action.equals(Intent.ACTION_MEDIA_MOUNTED))
				{
					File path = new File(pathName);
					file = new File(pathName + fileName);
					if (!path.exists()) 
					{
						Mylog.d(THIS, "Create the path:" + pathName);
						if (!path.mkdirs())
						{
							Mylog.e(THIS, "mkdir error:" + pathName);
							return;
						}
					}

					if (!file.exists())
					{
						Mylog.d(THIS, "Create the file:" + fileName);
						try 
						{
							if (!file.createNewFile()) 
							{
								Mylog.e(THIS, "createNewFile error:" + fileName);
								return;
							}
						} 
						catch (IOException e) 
						{							
							e.printStackTrace();
						}
					} 
					else 
					{
						// Strictly greater here, while logToSD also rotates when the size is
						// exactly equal to the limit.
						if (file.length() > MAX_FILE_SIZE) 
						{
							file.delete();
							try 
							{
								if (!file.createNewFile())
								{
									Mylog.e(THIS, "createNewFile error:" + fileName);
									return;
								}
							} 
							catch (IOException e)
							{								
								e.printStackTrace();
							}
						}
					}

					try 
					{
						stream = new FileOutputStream(file, true);
					} 
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}

					try 
					{
						outputStreamWriter= new OutputStreamWriter(stream, "GBK");
					} 
					catch (java.io.UnsupportedEncodingException e) 
					{
						e.printStackTrace();
					}
				}
				else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED))
				{
					file = null;
					if (stream != null) 
					{
						try 
						{
							stream.close();
						} 
						catch (IOException e)
						{
							e.printStackTrace();
						}
						stream = null;
					}

					if (outputStreamWriter!= null) 
					{
						try 
						{
							outputStreamWriter.close();
						} 
						catch (IOException e)
						{
							e.printStackTrace();
						}
						outputStreamWriter= null;
					}
				}
			}
		}
	};
}
