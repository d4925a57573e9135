/*
 * Base screen that puts a shared title bar and a content area around whatever a subclass adds
 * through addContentView, and styles that bar from a BaseTitleActivityConfig passed to setConfig.
 * onCreate sets the base layout and looks up every view before anything else runs, so subclasses
 * must call super.onCreate before setConfig, addContentView or the dialog helpers. It also grows
 * the top bar by the status-bar height and registers a connectivity receiver, which onDestroy
 * unregisters. Helpers show and hide a single wait dialog, dismiss a popup and dim the window.
 */
package com.priberio.qccheck.ui.activity.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.util.StatusBarCompat;

/**
 * Clicks on the left, right and second right buttons come to onClick only for buttons whose show
 * flag was set in the config.
 */
public class TitleBarActivity extends BaseActivity implements
        View.OnClickListener {

    protected RelativeLayout insteadTitleBar;
    protected RelativeLayout topView;
    protected RelativeLayout topViewTwo;
    protected RelativeLayout contentView;
    protected LinearLayout mainView;
    protected Button leftButton;
    protected Button rightButton;
    protected Button right2Button;
    protected TextView titleTextView;
    private FrameLayout loadingFrame;
    private ImageView loadingImage;
    protected View placeholderView = null;
    private FrameLayout networkErrorView;

    private PopupWindow popupWindow;
    /**
     * Last config passed to setConfig; while it is null, applyConfig changes nothing.
     */
    private BaseTitleActivityConfig titleBarConfig = null;
    private Animation pushUpInAnimation = null;
    private Animation pushUpOutAnimation = null;

    private boolean networkErrorFlag = true;

    private Animation loadingAnimation = null;
    private AlertDialog waitDialog = null;
    /**
     * Registered in initReceiverAndAnimations for connectivity changes and unregistered in
     * onDestroy; its onReceive has no body.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set first, because initViews finds every title-bar view by id
        // inside it.
        setContentView(R.layout.base_title_view);

        setTranslucentStatusBar(findViewById(R.id.common_back));

        StatusBarCompat.compat(this);

        initViews();
        // Runs after initViews, so registration happens only once the views are in place.
        initReceiverAndAnimations();
    }

    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; the receiver is unregistered before
        // the base class tears down.
        this.unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    private void initViews() {
        mainView = (LinearLayout) findViewById(R.id.main_view);
        topView = (RelativeLayout) this.findViewById(R.id.top_view);
        topViewTwo = (RelativeLayout) this.findViewById(R.id.top_view_two);
        contentView = (RelativeLayout) this.findViewById(R.id.content_view);
        leftButton = (Button) this.findViewById(R.id.left_btn);
        rightButton = (Button) this.findViewById(R.id.right_btn);
        titleTextView = (TextView) this.findViewById(R.id.title_tv);
        right2Button = (Button) this.findViewById(R.id.right_2_btn);
        insteadTitleBar = (RelativeLayout) this.findViewById(R.id.instead_of_title_bar);

        loadingFrame = (FrameLayout) this
                .findViewById(R.id.base_activity_loading_frame);
        loadingImage = (ImageView) this
                .findViewById(R.id.base_activity_loading_img);
        networkErrorView = (FrameLayout) this
                .findViewById(R.id.network_error_view);
        // Tapping the error view opens the system Settings screen.
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        android.provider.Settings.ACTION_SETTINGS));
            }
        });

        // The cast holds only while topView sits directly inside a LinearLayout in
        // base_title_view. Adding the status-bar height lets the bar's contents sit below the
        // status bar. For example, a 48-pixel bar with a 24-pixel status bar becomes 72 pixels
        // tall.
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
        int height = getStatusBarHeight(getBaseContext());
        topParams.height += height;
        topView.setLayoutParams(topParams);
    }

    private void initReceiverAndAnimations() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(connectivityReceiver, filter);

        pushUpInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.push_up_in);
        pushUpOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.push_up_out);

        loadingAnimation = AnimationUtils.loadAnimation(this,
                R.anim.dialog_loading_animation);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 设置默认的自定义标题栏配置
     */
    protected void setConfig(BaseTitleActivityConfig titleBarConfig) {
        // The config is kept and applied at once. Later changes to the same object show up only if
        // setConfig is called again.
        this.titleBarConfig = titleBarConfig;
        applyConfig();
    }

    /**
     * Each numeric style value of -1 and each null or empty label leaves the current view setting
     * as it is. The drawables and right-button padding have no such guard and are always applied.
     */
    private void applyConfig() {
        if (titleBarConfig != null) {
            if (titleBarConfig.isTitleBarIsVisiable()) {
                topView.setVisibility(View.VISIBLE);
            } else {
                topView.setVisibility(View.INVISIBLE);
            }
            // This check runs after the visible check, so it decides the final state. For example,
            // visible=false with show=true ends as VISIBLE, and show=false always ends as GONE.
            if (titleBarConfig.isTitleBarIsShow()) {
                topView.setVisibility(View.VISIBLE);
            } else {
                topView.setVisibility(View.GONE);
            }
            if (titleBarConfig.isTitleIsShow()) {
                titleTextView.setVisibility(View.VISIBLE);
            } else {
                titleTextView.setVisibility(View.GONE);
            }
            if (titleBarConfig.getTitleTextColor() != -1) {
                titleTextView.setTextColor(titleBarConfig.getTitleTextColor());
            }
            if (titleBarConfig.getTitleTextSize() != -1) {
                titleTextView.setTextSize(titleBarConfig.getTitleTextSize());
            }
            if (titleBarConfig.getTitleLable() != null
                    && !titleBarConfig.getTitleLable().equals("")) {
                titleTextView.setText(titleBarConfig.getTitleLable());
            }
            /***** 左边按钮 *****/
            if (titleBarConfig.isLeftButtonIsShow()) {
                // The click listener is attached only on this branch, so a hidden button never
                // reports clicks to onClick.
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(this);
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so the title keeps its
                // position.
                leftButton.setVisibility(View.INVISIBLE);
            }
            if (titleBarConfig.getLeftButtonBackground() != -1) {
                leftButton.setBackgroundResource(titleBarConfig
                        .getLeftButtonBackground());
            }
            if (titleBarConfig.getLeftButtonTextColor() != -1) {
                leftButton.setTextColor(titleBarConfig.getLeftButtonTextColor());
            }
            if (titleBarConfig.getLeftButtonTextSize() != -1) {
                leftButton.setTextSize(titleBarConfig.getLeftButtonTextSize());
            }
            if (titleBarConfig.getLeftButtonLable() != null
                    && !titleBarConfig.getLeftButtonLable().equals("")) {
                leftButton.setText(titleBarConfig.getLeftButtonLable());
            }
            leftButton.setCompoundDrawablesWithIntrinsicBounds(titleBarConfig
                            .getLeftButtondrawableLeft(),
                    titleBarConfig.getLeftButtondrawableTop(),
                    titleBarConfig.getLeftButtondrawableRight(),
                    titleBarConfig.getLeftButtondrawableBoom());
            /***** 右边按钮 *****/
            if (titleBarConfig.isRightButtonIsShow()) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this);
            } else {
                rightButton.setVisibility(View.INVISIBLE);
            }
            if (titleBarConfig.getRightButtonBackground() != -1) {
                rightButton.setBackgroundResource(titleBarConfig
                        .getRightButtonBackground());
            }
            if (titleBarConfig.getRightButtonTextColor() != -1) {
                rightButton.setTextColor(titleBarConfig
                        .getRightButtonTextColor());
            }
            if (titleBarConfig.getRightButtonTextSize() != -1) {
                rightButton.setTextSize(titleBarConfig.getRightButtonTextSize());
            }

            if (titleBarConfig.getRightButtonLable() != null
                    && !titleBarConfig.getRightButtonLable().equals("")) {
                rightButton.setText(titleBarConfig.getRightButtonLable());
            }
            rightButton.setCompoundDrawablesWithIntrinsicBounds(titleBarConfig
                            .getRightButtondrawableLeft(),
                    titleBarConfig.getRightButtondrawableTop(),
                    titleBarConfig.getRightButtondrawableRight(),
                    titleBarConfig.getRightButtondrawableBoom());
            // Padding comes from the config values as given, with no -1 check, so these values
            // replace the button's layout padding.
            rightButton.setPadding(titleBarConfig.getRightButtonPaddingLeft(),
                    titleBarConfig.getRightButtonPaddingTop(),
                    titleBarConfig.getRightButtonPaddingRight(),
                    titleBarConfig.getRightButtonPaddingBottom());

            /***** 新的右边按钮 *****/
            if (titleBarConfig.isRight2ButtonIsShow()) {
                right2Button.setVisibility(View.VISIBLE);
                right2Button.setOnClickListener(this);
            } else {
                right2Button.setVisibility(View.INVISIBLE);
            }
            if (titleBarConfig.getRight2ButtonBackground() != -1) {
                right2Button.setBackgroundResource(titleBarConfig
                        .getRight2ButtonBackground());
            }
            if (titleBarConfig.getRight2ButtonTextColor() != -1) {
                right2Button.setTextColor(titleBarConfig
                        .getRight2ButtonTextColor());
            }
            if (titleBarConfig.getRight2ButtonTextSize() != -1) {
                right2Button.setTextSize(titleBarConfig
                        .getRight2ButtonTextSize());
            }

            if (titleBarConfig.getRight2ButtonLable() != null
                    && !titleBarConfig.getRight2ButtonLable().equals("")) {
                right2Button.setText(titleBarConfig.getRight2ButtonLable());
            }
            right2Button.setCompoundDrawablesWithIntrinsicBounds(titleBarConfig
                            .getRight2ButtondrawableLeft(),
                    titleBarConfig.getRight2ButtondrawableTop(),
                    titleBarConfig.getRight2ButtondrawableRight(),
                    titleBarConfig.getRight2ButtondrawableBoom());
        }
    }

    /**
     * 默认给contentView中添加视图,传入xml的res资源实现
     */
    protected void addContentView(int xmlId) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(xmlId, null);
        // The view is inflated with no parent, so its root layout_* attributes are not resolved
        // against contentView. It is appended after any children already there.
        contentView.addView(view);
    }

    /**
     * 等待的Dialog
     *
     * @param content :需要显示的内容
     */
    protected void showWaitDialog(String content) {
        // Any dialog that is already open is dismissed first, so repeated calls leave only the
        // newest one on screen.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.log_wait_dialog, null);
        ImageView imageView = (ImageView) view
                .findViewById(R.id.imageview_load);
        TextView tv_content = (TextView) view
                .findViewById(R.id.tv_newversion_content);
        tv_content.setText(content);
        // A fresh animation is loaded on each call. The linear interpolator keeps its speed
        // constant instead of easing in and out.
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.dialog_loading_animation);
        animation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(animation);
        waitDialog = new AlertDialog.Builder(this).create();
        waitDialog.setView(view, 0, 0, 0, 0 );
        // Touches outside the dialog do not close it; it stays until dismissWaitDialog or another
        // showWaitDialog call.
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
    }

    /**
     * 隐藏WaitDailog
     */
    protected void dismissWaitDialog() {
        // The field keeps its reference after dismiss; the next showWaitDialog replaces it.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    protected void dismissPopupWindow() {
        // Dismisses only when a popup exists and is currently showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Sets the whole window's alpha, from 0.0 (transparent) to 1.0 (opaque). For example, 0.5 dims
     * it to half, and calling it with 1.0 restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    public void setNetworkError_View(boolean flag) {
        networkErrorFlag = flag;
    }
}
