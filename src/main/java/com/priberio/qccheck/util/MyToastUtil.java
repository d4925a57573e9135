/*
 * Shows short text toasts or custom-view toasts at fixed screen positions, and cancels every toast
 * it has shown before showing the next one. Each show method first calls checkToastArryIsShow,
 * then builds a toast from App.instance, sets its gravity and content, and shows it. The toast is
 * then recorded both in the static toastList and in mToast. The custom-text variants inflate a
 * layout through App.layoutInflater and fill its R.id.text view. letItGo cancels only the most
 * recent toast.
 */
package com.priberio.qccheck.util;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priberio.qccheck.App;
import com.priberio.qccheck.R;

import java.util.ArrayList;

public class MyToastUtil 
{	
	private static ArrayList<Toast> toastList;
	private static MyToastUtil instance = null;
	private Toast mToast = null;
	
	/**
	 * The constructor replaces the static list and instance, so building a second MyToastUtil
	 * forgets the toasts recorded by the first, and getInstance then returns the new one.
	 */
	public MyToastUtil()
	{		
		toastList = new ArrayList<Toast>();
		instance = this;
	}
	
	public static MyToastUtil getInstance()
	{
		if(instance == null)
			new MyToastUtil();

		return instance;
	}
	
	/** 在顶部上方显示toast */
	public void showToastOnTop(String msg)
	{	
		checkToastArryIsShow();
		
		// The toast is made with empty text and filled by setText afterwards; its context is
		// App.instance.
		mToast = Toast.makeText(App.instance, "", Toast.LENGTH_SHORT); 
		mToast.setGravity(Gravity.TOP,0,0);
		mToast.setText(msg);
		mToast.show();
		toastList.add(mToast);
	}
	
	/** 在屏幕中央显示toast */
	public void showToastOnCenter(String msg) 
	{
		checkToastArryIsShow();
		
		mToast = Toast.makeText(App.instance, "", Toast.LENGTH_SHORT); 
		mToast.setGravity(Gravity.CENTER_HORIZONTAL,0,0);
		mToast.setText(msg);
		mToast.show();
		toastList.add(mToast);
	}
	
	/** 在屏幕中央偏上显示toast */
	public void showToastOnCenterUp(String msg) 
	{
		checkToastArryIsShow();
		
		mToast = Toast.makeText(App.instance, "", Toast.LENGTH_SHORT); 
		// The y offset of -400 pixels moves the toast up from the centre line; showToastOnButtom
		// instead sits 50 pixels above the bottom edge.
		mToast.setGravity(Gravity.CENTER_HORIZONTAL,0,-400);
		mToast.setText(msg);
		mToast.show();
		toastList.add(mToast);
	}
	
	/**在底部显示toast */
	public void showToastOnButtom(String msg) 
	{
		checkToastArryIsShow();
		
		mToast = Toast.makeText(App.instance, "", Toast.LENGTH_SHORT); 
		mToast.setGravity(Gravity.BOTTOM,0,50);
		mToast.setText(msg);
		mToast.show();
		toastList.add(mToast);
	}
	
	/** 在屏幕中央自定义toast */
	public void showCustomToastOnCenter(View view) 
	{
		checkToastArryIsShow();
		
		mToast = Toast.makeText(App.instance, "", Toast.LENGTH_SHORT); 
		mToast.setView(view);
		mToast.setGravity(Gravity.CENTER_HORIZONTAL,0,0);
		mToast.show();
		toastList.add(mToast);
	}
	
	/** 在屏幕中央自定义toast */
	public void showCustomToastOnCenter(String msg) 
	{
		checkToastArryIsShow();
		
		// These checks come after the cancel call, so when App.layoutInflater or App.instance is
		// null, earlier toasts are still dismissed but nothing new appears.
		if(App.layoutInflater == null)
		{
			return;
		}
		
		if(App.instance ==null)
		{
			return;
		}
		
		View view = App.layoutInflater.inflate(R.layout.custom_toast, null);
		((TextView)view.findViewById(R.id.text)).setText(msg);
		mToast = Toast.makeText(App.instance, "", Toast.LENGTH_SHORT); 
		mToast.setView(view);
		mToast.setGravity(Gravity.CENTER_HORIZONTAL,0,0);
		mToast.show();
		toastList.add(mToast);
	}
	
	/** 在屏幕中央自定义错误toast */
	public void showFalseCustomToastOnCenter(String msg) 
	{
		checkToastArryIsShow();
		
		if(App.layoutInflater == null)
		{
			return;
		}
		
		if(App.instance ==null)
		{
			return;
		}
		
		View view = App.layoutInflater.inflate(R.layout.custom_toast1, null);
		((TextView)view.findViewById(R.id.text)).setText(msg);
		mToast = Toast.makeText(App.instance, "", Toast.LENGTH_SHORT); 
		mToast.setView(view);
		mToast.setGravity(Gravity.CENTER_HORIZONTAL,0,0);
		mToast.show();
		toastList.add(mToast);
	}
	
	/** 在屏幕中央自定义错误toast */
	public void showFalseCustomToastOnCenterLong(String msg) 
	{
		checkToastArryIsShow();
		
		if(App.layoutInflater == null)
		{
			return;
		}
		
		if(App.instance ==null)
		{
			return;
		}
		
		View view = App.layoutInflater.inflate(R.layout.custom_toast1, null);
		((TextView)view.findViewById(R.id.text)).setText(msg);
		// Differs from showFalseCustomToastOnCenter only in using LENGTH_LONG.
		mToast = Toast.makeText(App.instance, "", Toast.LENGTH_LONG); 
		mToast.setView(view);
		mToast.setGravity(Gravity.CENTER_HORIZONTAL,0,0);
		mToast.show();
		toastList.add(mToast);
	}
	
	private void checkToastArryIsShow()
	{
		// Toasts are only ever appended, so each call cancels every toast recorded since the list
		// was created, including ones that have already disappeared.
		if(toastList!= null && toastList.size()>0)
		{
			for (int i = 0; i < toastList.size(); i++) 
			{
				Toast toast =toastList.get(i);
				
				if(toast!=null)
					toast.cancel();
			}
		}
	}
	
	public void letItGo()
	{
		if(mToast!=null)
			mToast.cancel();
	}
}
