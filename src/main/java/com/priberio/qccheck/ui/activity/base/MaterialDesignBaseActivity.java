/*
 * Base for AppCompat screens that hides the support action bar, keeps the screen on, and manages
 * at most one loading dialog held in loadingDialog. showLoading replaces any current dialog with a
 * new one that carries the given text and an animated image. dismissLoading closes that dialog.
 */
package com.priberio.qccheck.ui.activity.base;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberio.qccheck.R;

public class MaterialDesignBaseActivity extends AppCompatActivity {
	private AlertDialog loadingDialog = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		//常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	//显示正在加载
	public void showLoading(String finger_loading) {
		// Closing the old dialog first keeps only one on screen, since the field is overwritten
		// below.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		//new出一个layoutinflater
		LayoutInflater inflater = LayoutInflater.from(this);
		//然后通过inflate方法包裹所引用的layout;
		View dialogView = inflater.inflate(R.layout.log_wait_dialog_1, null);

		ImageView imageView_load = (ImageView) dialogView.findViewById(R.id.imageview_load);
		TextView textView = (TextView) dialogView.findViewById(R.id.tv_content);
		textView.setText(finger_loading);
		// 使用ImageView显示动画
		Animation dialog_loading = AnimationUtils.loadAnimation(this, R.anim.dialog_loading_animation);
		LinearInterpolator lin = new LinearInterpolator();
		dialog_loading.setInterpolator(lin);
		// A linear interpolator keeps the animation at a constant rate instead of the default
		// easing.
		imageView_load.startAnimation(dialog_loading);

		loadingDialog = new AlertDialog.Builder(this).create();
		// Only outside touches are blocked. The dialog is still cancelable by other means because
		// cancelable is left at its default.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();

		//获取dialog的Window;
		Window window = loadingDialog.getWindow();
		// The content view is set after show because AlertDialog installs its own layout when
		// first shown, which would replace an earlier one.
		window.setContentView(dialogView);

		//给Window的属性赋值;
		WindowManager.LayoutParams vl = window.getAttributes();
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();//计算dialog的宽度
		// This is integer maths, so a 1080-pixel-wide display gives 1080 * 2 / 5 = 432 pixels.
		vl.width = metrics.widthPixels * 2 / 5;
		window.setAttributes(vl);

	}

	//取消显示正在加载
	public void dismissLoading() {
		// The reference is kept after dismiss, so repeated calls are harmless and a later
		// showLoading dismisses it again before replacing it.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

}
