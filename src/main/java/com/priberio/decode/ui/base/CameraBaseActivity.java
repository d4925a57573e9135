package com.priberio.decode.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * 相机界面基类（AppCompat：窗口特性、Fragment管理、权限回调）
 */
public class CameraBaseActivity extends AppCompatActivity {
}
