/*
 * Locks subclasses to portrait and provides helpers. One gives a translucent status bar with the
 * content padded below it. Two pass an activity to the App's static add and remove methods. One
 * checks whether a context's class is the top activity of the running task.
 */
package com.priberio.qccheck.ui.activity.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.priberio.qccheck.App;
import com.priberio.qccheck.util.log.Mylog;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//加入竖屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
	}
	
	//透明状态栏
	protected void setTranslucentStatusBar(View view)
	{
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// Below API 19 nothing changes. Otherwise the view gets top padding equal to the bar
			// height, and its left, right and bottom padding become 0.
			int statusBarHeight = getStatusBarHeight(getBaseContext());
			view.setPadding(0,statusBarHeight,0,0);
		}
	}
	
	//获取状态栏高度
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// A zero id means the system dimen was not found, so the height comes back as 0.
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	//将当前Activity添加到队列中
	protected void addActivity(Activity activity)
	{
		App.addActivity(activity);
	}
	
	//将当前Activity移除出队列中
	protected void removeActivity(Activity activity)
	{
		App.removeActivity(activity);
	}
	
	//判断页面是否在栈顶
	protected boolean isTopActivity(Context context)
	{
		String className = context.getClass().getSimpleName();
		ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// Only the first entry of the running task list is read, and its top activity is compared.
		ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
		Mylog.e(className, "isTopActivity = " + cn.getClassName());
		// This is a substring match of the context's simple class name against the top activity's
		// full name, so "Main" matches "com.x.MainActivity".
		boolean isTop = cn.getClassName().contains(className);
		Mylog.e(className, "isTop = " + isTop);
		return isTop;
	}
}
