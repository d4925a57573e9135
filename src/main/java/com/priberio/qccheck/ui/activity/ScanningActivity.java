/*
 * Runs a camera scan screen that decodes codes in one of three modes (query, check and QR), sends
 * each result to a result page or a product query, and keeps the camera, flashlight, tips and
 * loading spinner in step with the activity lifecycle. onCreate binds the views and builds
 * scanManager, onResume picks a mode and starts scanning, and onPause, onStop and onDestroy stop
 * the light, camera and location in stages. Decoded results arrive through scanListener: check
 * codes go through handleCheckCode and uploadProduct to queryCallback, and QR text goes through
 * handleQrResult or handleScannedText. Most UI changes are posted to handler under int codes,
 * several of which reuse resource ids, so they run on the main thread in posting order. scanMode,
 * scanStatus, pendingMessages and product are the state these paths share, and
 * handlePriberioResult and handleQrResult leave scanning stopped when they open another screen
 * until onResume restarts it.
 */
package com.priberio.qccheck.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.config.AppConfig;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.lib.utils.DeviceInfoUtil;
import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.config.AppUpdateChecker;
import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.core.executor.TaskExecutor;
import com.priberio.qccheck.core.http.HttpDataAsyncHelper;
import com.priberio.qccheck.modules.pojo.ApkUpdateInfo;
import com.priberio.qccheck.modules.pojo.CheckModel;
import com.priberio.qccheck.modules.pojo.InputDialogClass;
import com.priberio.qccheck.modules.pojo.Location;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.ui.dialog.InputDialogListener;
import com.priberio.qccheck.util.DealCodeUtil;
import com.priberio.qccheck.util.LanguageUtil;
import com.priberio.qccheck.util.MyToastUtil;
import com.priberio.qccheck.util.PreUtils;
import com.priberio.qccheck.util.PxUtils;
import com.priberio.qccheck.util.SpUtil;
import com.priberio.qccheck.util.SystemUtils;
import com.priberio.qccheck.util.ViewUtils;
import com.priberio.qccheck.util.localmanager.LocationManager;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.util.settingManager.SettingManager;
import com.priberio.qccheck.xmpp.manager.product.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ScanningActivity extends TitleBarActivity implements View.OnTouchListener {

    private final String logTag = ScanningActivity.class.getSimpleName();

    private final long scanDelayMs = 2000L;
    private Boolean needsRefresh = false;
    private String lastCode = "";
    private boolean previewReady = false;
    private final int lineDurationMs = 1500;
    /**
     * Delay before the no-result timeout fires: 10000 ms as set by resetUi, 30000 ms once a
     * timeout has fired, and 999000 ms while the incompatible view or copy dialog holds scanning.
     * A changed value only applies to the next scheduleTimeout call.
     */
    private int scanTimeoutMs = 10000;
    /**
     * Handler message codes, matched in handleMessage next to the fixed codes 41, 42, 43, 105, 106
     * and 113 and several resource ids.
     */
    private final int msgNoResultTimeout = -1599074099;
    private final int msgHideIcon = -1599074098;
    private final int msgHideTips = -1599074097;
    /**
     * Non-empty while a scanned text is being handled or the activity is paused; handleScannedText
     * drops any text that arrives while it holds an entry, and restartScan empties it.
     */
    private ArrayList<Integer> pendingMessages = new ArrayList<>();
    /**
     * Product of the latest upload; uploadProduct replaces it with a fresh object and
     * queryCallback reads and completes it when the reply arrives.
     */
    private Product product = null;
    /**
     * Seconds left on the mode-switch tip; showMessageTip sets it to 6 and each rl_message_tip
     * message lowers it by one.
     */
    private int countdown = 3;
    /**
     * Sent to the result page as IS_SCAN_WRONG; handleWrongStatus sets it and each onResume clears
     * it.
     */
    private boolean scanWrong = false;
    private ApkUpdateInfo apkUpdateInfo = null;
    private ProgressBar progressBar = null;
    private boolean isHandled = false;
    private int retryCount = 3;
    private final int trackingCode = 102;
    private final int authCode = 123;
    private final int qrCode = 124;
    private final int decodeFailCode = 125;
    private AlertDialog alertDialog = null;
    private boolean autoResumeEnabled = true;
    /**
     * Also used as the handler code that shows the reminder popup.
     */
    private final int layoutId = R.layout.activity_record_details;
    private LinearLayout captureContainer = null;
    private RelativeLayout cropLayout = null;
    private ToggleButton queryToggle = null;
    private long scanStartTime = 0;
    private long lastScanTime = 0;
    /**
     * Current mode, one of modeQuery, modeCheck and modeQr; the select methods set it, and it
     * decides which icon fades and whether the copy dialog and incompatible view may show.
     */
    private int scanMode = 0;
    private final int modeQuery = 0;
    private final int modeCheck = 1;
    private final int modeQr = 2;
    private SurfaceHolder surfaceHolder = null;
    private AlertDialog copyDialog = null;
    private View copyDialogView = null;
    private String lastLanguage = "";
    private String languageCode = "";
    /**
     * Real code of the latest failed check and of the last failure uploaded; handleCheckCode
     * compares them so repeated failures of one code upload once, and onResume clears
     * lastRealCode.
     */
    private String realCode = null;
    private String lastRealCode = null;
    private boolean isCreated;

    private TextView titleText;
    private RelativeLayout lightButton;
    private RelativeLayout focusTimeButton;
    private ToggleButton backButton;
    private RelativeLayout helpButton;
    private ToggleButton queryButton;
    private ToggleButton qrCodeButton;
    private ToggleButton checkCodeButton;
    private ImageView personalButton;
    private RelativeLayout messageTipLayout;
    private TextView tipMessage;
    private RelativeLayout copyAcceptButton;
    private RelativeLayout allScreenLayout;
    private AutoFitTextureView previewView;
    private ImageView scanIcon;
    private ImageView checkIcon;
    private ImageView qrIcon;
    private ImageView scanLine;
    private LinearLayout normalPattern;
    private LinearLayout incompatibleView;
    private ImageButton closeIncompatibleButton;
    private TextView helpLink;
    private TextView scanHintText;
    private LinearLayout scanTipLayout;
    private RelativeLayout checkTipLayout;
    private ImageView arrowToHelp;
    private TextView tooFarHint;
    private LinearLayout howToScanTip;
    private ImageView loadingImage4;
    private Animation loadingAnimation4 = null;
    private FrameLayout loadingFrame4;
    private RelativeLayout defaultBackground;
    private ImageView checkCodeRotate;
    private Animation rotateAnimation;
    private ImageView captureWrapView;
    private PopupWindow reminderPopup;
    private PopupWindow focusTimePopup;
    private PopupWindow moreMenu;
    private View moreMenuView;
    private PriberioScanManage scanManager;
    private MediaPlayer beepPlayer;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity, the main thread; posting here moves UI work onto that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Shows the long-scan toast; openResultPage and onPause remove any pending copy of
                // this message.
                case msgNoResultTimeout:
                    removeMessages(msgNoResultTimeout);
                    MyToastUtil.getInstance().showToastOnCenterUp(
                            getString(R.string.string_scan_long_time_and_no_result));
                    break;
                case msgHideIcon:
                    // Fades out whichever mode icon the select method showed one second earlier.
                    switch (scanMode) {
                        case modeQuery:
                            setPlayAnimator(scanIcon);
                            break;
                        case modeCheck:
                            setPlayAnimator(checkIcon);
                            break;
                        case modeQr:
                            setPlayAnimator(qrIcon);
                            break;
                    }
                    break;
                case msgHideTips:
                    hideTips();
                    break;
                // 41 stops the scan line and shows the loading spinner.
                case 41:
                    if (scanLineAnimation != null) {
                        scanLineAnimation.cancel();
                    }
                    RelativeLayout cropFrame = cropLayout;
                    loadingAnimation4 = AnimationUtils.loadAnimation(ScanningActivity.this,
                            R.anim.dialog_loading_animation);
                    loadingImage4.setVisibility(View.VISIBLE);
                    loadingFrame4.setVisibility(View.VISIBLE);
                    loadingImage4.setAnimation(loadingAnimation4);
                    loadingAnimation4.startNow();
                    // Clearing sound here keeps playFeedback silent from the first spinner until
                    // the next onResume, where initSoundAndVibrate sets soundEnabled again.
                    if (loadingImage4 != null && loadingImage4.getVisibility() == View.VISIBLE) {
                        soundEnabled = false;
                    }
                    break;
                // 42 hides the spinner and starts a new scan line animation.
                case 42:
                    if (loadingImage4 != null) {
                        loadingImage4.clearAnimation();
                        loadingImage4.setVisibility(View.GONE);
                        loadingFrame4.setVisibility(View.GONE);
                    }
                    if (cropLayout != null) {
                        scanLine.setVisibility(View.VISIBLE);
                        // The line's Y offset runs from minus to plus half its parent's height: in
                        // a 1000 px tall parent it moves from -500 px to +500 px over 1500 ms,
                        // then back, repeating without end.
                        scanLineAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0.0F,
                                Animation.ABSOLUTE, 0.0F,
                                Animation.RELATIVE_TO_PARENT, -0.5F,
                                Animation.RELATIVE_TO_PARENT, 0.5F);
                        scanLineAnimation.setDuration(lineDurationMs);
                        scanLineAnimation.setRepeatCount(-1);
                        scanLineAnimation.setRepeatMode(Animation.REVERSE);
                        scanLineAnimation.setInterpolator(new LinearInterpolator());
                        scanLine.setAnimation(scanLineAnimation);
                        scanLineAnimation.startNow();
                    }
                    break;
                // 43 switches the flashlight on through scanManager without changing the light
                // button.
                case 43:
                    if (scanManager != null) {
                        scanManager.switchFlashlight(true);
                    }
                    break;
                // 105 and 106 show and hide the default background; sendBackgroundMessage posts
                // them.
                case 105:
                    defaultBackground.setVisibility(View.VISIBLE);
                    break;
                case 106:
                    defaultBackground.setVisibility(View.GONE);
                    break;
                // 113 carries a server message from queryCallback as obj: it is toasted, the
                // spinner hidden and scanning restarted.
                case 113:
                    String errorMsg = (String) message.obj;
                    MyToastUtil.getInstance().showToastOnCenter(errorMsg);
                    setLoading(false);
                    restartScan();
                    break;
                // The scanned text arrives as message.obj, which must be non-null for toString to
                // succeed.
                case R.id.capture_crop_layout:
                    handleScannedText(message.obj.toString());
                    break;
                case R.id.code_copy_dialog_accpet_btn:
                    showCopyDialog(true);
                    break;
                // Lights the flashlight and shows the pressed background without setting the
                // button's selected state.
                case R.id.rl_light_press:
                    setFlashlight(true);
                    lightButton.setBackgroundResource(R.drawable.btn_scan_backgroud_press);
                    break;
                // With countdown starting at 6 the text reads 5, 4, 3, 2 and 1 on successive
                // one-second ticks; on the sixth tick it reaches 0, the tip hides and query mode
                // is selected.
                case R.id.rl_message_tip:
                    countdown--;
                    if (countdown > 0) {
                        tipMessage.setText(countdown
                                + getString(R.string.string_change_to_scan_mode_after_seconds));
                        handler.sendEmptyMessageDelayed(R.id.rl_message_tip, 1000L);
                    } else {
                        hideMessageTip();
                        selectQueryMode();
                        restartScan();
                    }
                    break;
                // Posted by scheduleTimeout when scanTimeoutMs passes with no result; it shows the
                // scan tip and lengthens the next timeout to 30000 ms.
                case R.id.rl_text_view1:
                    showTipLayoutOnUiThread();
                    scanTimeoutMs = 30000;
                    break;
                case R.id.too_away_hit_view:
                    tooFarHint.setText("");
                    tooFarHint.setVisibility(View.INVISIBLE);
                    break;
                // Posted by the reminder popup's confirm button under the code held in layoutId.
                case R.layout.activity_record_details:
                    showReminderPopup();
                    handler.removeMessages(R.layout.activity_record_details);
                    break;
                default:
                    break;
            }
        }
    };
    private TranslateAnimation scanLineAnimation;
    /**
     * Rewinds the beep after each play so the next start() plays it from the beginning.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    private int scanStatus = -1;
    private boolean soundEnabled;
    private boolean vibrateEnabled;
    /**
     * Receives decoder results from scanManager; each callback first stops scanning and resets the
     * decoder before the result is handled.
     */
    private OnScanListener scanListener = new OnScanListener() {

        @Override
        public void onScanPriberio(ScanResult scanResult) {
            scanManager.stopScan();
            scanManager.decodeReset();
            setLoading(true);
            playFeedback();
            final ScanResult resultData = scanResult;
            handlePriberioResult(resultData);
            setBackgroundVisible(false);
        }

        @Override
        public void onScanQr(ScanResult scanResult) {
            scanManager.stopScan();
            scanManager.decodeReset();
            setLoading(true);
            playFeedback();
            final ScanResult resultData = scanResult;
            handleQrResult(resultData);
            setBackgroundVisible(false);
        }

        @Override
        public void onError(ScanResult scanResult) {
            scanManager.stopScan();
            scanManager.decodeReset();
            Log.e("tag", "扫码失败状态" + scanResult.state + "  result:" + scanResult.result);
            // The ignored states leave scanning stopped after the stopScan above, SCAN_MODE_ERROR
            // leaves any restart to handleWrongStatus, and every other branch restarts scanning
            // itself.
            switch (scanResult.state) {
                case OnScanListener.FAIL:
                    MyToastUtil.getInstance().showCustomToastOnCenter("ScanListener.FAIL data = " + scanResult);
                    restartScan();
                    return;
                case OnScanListener.QCCODE_LOADED:
                case OnScanListener.QCCODE_UNLOADED:
                case OnScanListener.TEST_INFO:
                    // these states are ignored
                    return;
                case OnScanListener.SCAN_MODE_ERROR:
                    // AppConfig.errorCount picks the reaction: 0 treats the result as a normal one
                    // with scanWrong set, 1 shows the six-second tip before query mode, and any
                    // other value restarts scanning.
                    handleWrongStatus(AppConfig.errorCount, scanResult);
                    return;
                case OnScanListener.NO_NETWORK_EXCEPTION:
                    MyToastUtil.getInstance().showToastOnCenter(getString(R.string.string_network_error));
                    restartScan();
                    return;
                case OnScanListener.PRIBERIO_KEY_ERROR:
                    MyToastUtil.getInstance().showToastOnCenter("PRIBERIO_KEY_ERROR, Please try again!");
                    restartScan();
                    return;
                // Starts a fresh location fetch on a pool thread and passes the location already
                // held in AppGlobals to the scanner before scanning again; the new fix is not
                // awaited.
                case OnScanListener.LOCATION_ERROR:
                    Mylog.e(logTag, getString(R.string.string_locate_fail));
                    applyConfig();
                    updateLocation();
                    restartScan();
                    return;
                case OnScanListener.REQUEST_FAIL:
                    String errorResult = "扫码失败,请重试";
                    if (!TextUtils.isEmpty(scanResult.result)){
                        errorResult = scanResult.result;
                    }
                    MyToastUtil.getInstance().showToastOnCenter(errorResult);
                    restartScan();
                    return;
                // Re-applies the ScanType for the current scanMode, then scans again.
                case OnScanListener.SCAN_MODE_EXCEPTION:
                    applyScanMode();
                    restartScan();
                    return;
                // In QR mode showCopyDialog takes its resume branch instead of showing the dialog.
                case OnScanListener.SCAN_RESULT_CODECOPY:
                    showCopyDialog(true);
                    restartScan();
                    return;
                default:
                    MyToastUtil.getInstance().showToastOnCenter("handleSDKData code error" + scanResult);
                    restartScan();
            }
        }
    };
    /**
     * Reply handler for HttpDataAsyncHelper.queryProduct; it reads code, msg, erpip and point from
     * the bundle and either opens the result page, hands a server message to the handler as code
     * 113, or restarts scanning.
     */
    HttpDataAsyncHelper.Callback queryCallback = new HttpDataAsyncHelper.Callback() {

        @Override
        public void onSuccess(Bundle res) {
            if (product == null)
                product = new Product();
            // Failed check uploads carry ReadFail through uploadProduct's copy, so their reply is
            // dropped here while scanning, already restarted by handleCheckCode, carries on.
            if (product.result == Product.ResultType.ReadFail.name()) {
                return;
            }
            String code = (String) res.get("code");
            String msg = (String) res.get("msg");
            String erpip = (String) res.get("erpip");
            String point = (String) res.get("point");
            if (erpip != null && erpip.contains("=")) {
                // The company id is the text after the first '=' up to the next '&'. For "a=7&b=1"
                // that gives "7".
                String[] vArr = erpip.split("=");
                String companyId = vArr[1];
                String[] vArr1 = companyId.split("&");
                companyId = vArr1[0];
                product.companyId = companyId;
            }
            Mylog.e(logTag, erpip);
            if (product == null)
                product = new Product();
            // Code "0" with a non-empty erpip marks the product normal, keeps the points and
            // opens the result page. Code "0" with an empty erpip restarts scanning.
            if (code != null && code.equals("0")) {
                if (erpip != null && erpip.length() > 0) {
                    product.result = Product.ResultType.Normal.name();
                    product.scan_integral = point;
                    openResultPage(erpip, product);
                } else {
                    restartScan();
                }
            } else if (msg != null && msg.length() > 0) {
                Message message = new Message();
                message.what = 113;
                message.obj = msg;
                handler.sendMessage(message);
            } else {
                restartScan();
            }
        }

        @Override
        public void onError(Exception e) {
            // A failed request hides the spinner and resumes scanning without showing an error.
            setLoading(false);
            restartScan();
        }
    };
    private DisplayImageOptions displayOptions;
    private ImageLoadingListener imageLoadingListener = new FadeInImageListener();

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading; the static
     * synchronized list is shared by all instances for the life of the process, so later loads of
     * the same URI appear without the fade. A null bitmap is ignored.
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {

        static final List<String> animatedUrls = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {

            if (loadedBitmap == null) {
                return;
            }
            ImageView imageView = (ImageView) view;
            if (!animatedUrls.contains(imageUri)) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                animatedUrls.add(imageUri);
            }
        }
    }

    /**
     * Keeps the screen on while scanning. The title bar is configured before the layout is added,
     * views are bound before initOptions because initOptions builds scanManager, and the activity
     * joins the list through addActivity, undone by removeActivity in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        configureTitleBar();
        addContentView(R.layout.activity_qr_scan);
        bindViews();
        initOptions();
        addActivity(this);
        isCreated = false;
    }

    /**
     * Brings scanning back in a fixed order: the update check may close the camera device, the
     * beep is rebuilt, restartScan reopens the result gate, resetUi picks the mode and timeout,
     * and loading is cleared. It then checks the cached device-model result, starts a location
     * fetch and passes the user name to the scanner.
     */
    @Override
    public void onResume() {
        super.onResume();
        releaseDevice();
        autoResumeEnabled = true;
        if (captureContainer != null) {
            captureContainer.setVisibility(View.VISIBLE);
        }
        if (previewView != null) {
            previewView.setVisibility(View.VISIBLE);
        }
        initSoundAndVibrate();
        previewReady = true;
        lastRealCode = null;
        restartScan();
        if (captureContainer != null) {
            captureContainer.setVisibility(View.VISIBLE);
        }
        if (previewView != null) {
            previewView.setVisibility(View.VISIBLE);
        }
        resetUi();
        if (needsRefresh) {
            needsRefresh = false;
            boolean online = AppGlobals.isOnline.booleanValue();
        }
        // Must follow resetUi, which sets scanTimeoutMs back to 10000 ms; a 30000 or 999000 ms
        // value left from before would otherwise be used.
        scheduleTimeout();
        scanWrong = false;
        setLoading(false);
        loadCheckModel();

        applyConfig();
        String currentUserName = "";
        if (scanManager != null) {
            // Signed in, the stored user id is sent. Otherwise the fixed "-1" is used, the
            // same rule as in getAppInfo.
            boolean online = AppGlobals.isOnline.booleanValue();
            if (!online) {
                currentUserName = "-1";
            } else {
                currentUserName = AppGlobals.xmppUserId;
            }
            scanManager.setUserName(currentUserName);
        }
    }

    /**
     * Drops pending timeouts, turns off a lit flashlight and clears loading and the copy dialog.
     * The marker added to pendingMessages blocks handleScannedText until onResume's restartScan
     * clears it, and lightButton keeps its selected state.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(msgNoResultTimeout);
        pendingMessages.add(Integer.valueOf(1));
        if (lightButton.isSelected()) {
            setFlashlight(false);
            lightButton.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
        }
        setLoading(false);
        detachScanner();
        cancelTimeout();
        dismissCopyDialog();
    }

    /**
     * Hides the preview views and stops scanning and both location sources; onResume shows the
     * views again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (previewView != null){
                previewView.setVisibility(View.GONE);
            }
            if (captureContainer != null) {
                captureContainer.setVisibility(View.GONE);
                previewReady = false;
            }
            previewReady = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (scanManager != null) {
            scanManager.stopScan();
        }
        LocationManager.getInstance().stopLocation();
        LocationManager.getInstance().stopGoogleLocation();
    }

    /**
     * Releases the beep player, turns off a lit flashlight, lets LocationManager stop on its own,
     * detaches the scan listener and stops decoding, then removes the activity from the list it
     * joined in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewView != null) {
            previewView.destroyDrawingCache();
        }
        if (beepPlayer != null) {
            beepPlayer.stop();
            beepPlayer.release();
            beepPlayer = null;
        }
        LocationManager.getInstance().setAuto_stop_location(true);
        if (lightButton.isSelected()) {
            setFlashlight(false);
            lightButton.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
        }
        releaseScanner();
        removeActivity(this);
    }

    /**
     * Starts location on a thread from the shared fixed pool, so the caller does not wait; the
     * result is read later through LocationManager or AppGlobals.
     */
    private void applyConfig() {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                LocationManager.getInstance().startLocation();
            }
        });
    }

    /**
     * Called from onDestroy; it detaches scanListener from scanManager and then stops decoding and
     * scanning.
     */
    private void releaseScanner() {
        if (scanManager != null) {
            scanManager.unRegisterScanListerer(scanListener);
            scanManager.stopDecode();
            scanManager.stopScan();
        }
    }

    private void detachScanner() {

        PriberioScanManage manager = scanManager;
    }

    private void dismissCopyDialog() {
        if (copyDialog != null && copyDialog.isShowing()) {
            copyDialog.dismiss();
        }
    }

    /**
     * Reads the cached device-model check, stored as JSON under CHECK_MACHINE_KEY. A missing or
     * empty entry, or one older than StoragePaths.cacheTimeoutMillis, triggers fetchCheckMode;
     * otherwise code "0" allows auto login, code "1" blocks it and shows the incompatible view,
     * and other codes change nothing.
     */
    private void loadCheckModel() {
        String chmstr = PreUtils.getSettingStringValue(this, StoragePaths.CHECK_MACHINE_KEY);
        Mylog.e(logTag, "chmstr:" + chmstr);
        CheckModel cM = null;
        if (chmstr != null && chmstr.length() > 0) {
            cM = JSON.parseObject(chmstr, CheckModel.class);
        }
        if (cM != null) {
            long delayTime = cM.getDelayTime();
            long currectTime = System.currentTimeMillis();
            // Age is now minus the stored time in ms: an entry stored at t and read at t +
            // cacheTimeoutMillis + 1 is refetched, while one read at exactly t +
            // cacheTimeoutMillis is used.
            if (currectTime - delayTime > StoragePaths.cacheTimeoutMillis) {
                fetchCheckMode();
            } else {
                String code = cM.getCode();
                if (code != null && code.length() > 0) {
                    if (code.equals("0")) {
                        AppGlobals.autoLogin = true;
                    } else if (code.equals("1")) {
                        AppGlobals.autoLogin = false;
                        // Drops any queued rl_light_press message, whose handler would turn the
                        // flashlight on.
                        handler.removeMessages(R.id.rl_light_press);
                        showIncompatibleView(true);
                    }
                }
            }
        } else {
            fetchCheckMode();
        }
    }

    /**
     * Asks the server for the device-model check. Code "0" or no code allows auto login, "40001"
     * blocks it and shows the incompatible view, other codes leave autoLogin as it was, and a
     * failed request changes nothing.
     */
    private void fetchCheckMode() {
        HttpDataAsyncHelper.requestCheckModel(AppGlobals.userAccount, AppGlobals.userAvatar,
                AppGlobals.sessionId, new HttpDataAsyncHelper.Callback() {

                    @Override
                    public void onSuccess(Bundle res) {
                        String code = null;
                        if (res.get("code") != null) {
                            code = res.get("code").toString();
                        }
                        if (code != null) {
                            if (code.equals("0")) {
                                AppGlobals.autoLogin = true;
                            } else if (code.equals("40001")) {
                                AppGlobals.autoLogin = false;
                                handler.removeMessages(R.id.rl_light_press);
                                showIncompatibleView(true);
                            }
                        } else {
                            AppGlobals.autoLogin = true;
                        }
                        CheckModel cm = new CheckModel();
                        cm.setCode(code);
                        cm.setDelayTime(System.currentTimeMillis());
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    /**
     * Runs on the main thread. Showing is allowed only in query and check modes, so in QR mode a
     * true argument takes the hiding branch. Showing stops scanning, turns off the light and parks
     * the timeout at 999000 ms with none pending; hiding restarts scanning, posts a fresh 10000 ms
     * timeout and relights the flashlight if scanTipLayout is selected.
     */
    private void showIncompatibleView(final boolean showtip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showtip && (scanMode == modeQuery || scanMode == modeCheck)) {
                    incompatibleView.setVisibility(View.VISIBLE);
                    setScanning(false);
                    scanTimeoutMs = 999000;
                    cancelTimeout();
                    setFlashlight(false);
                } else {
                    incompatibleView.setVisibility(View.GONE);
                    setScanning(true);
                    scanTimeoutMs = 10000;
                    scheduleTimeout();
                    if (scanTipLayout.isSelected()) {
                        setFlashlight(true);
                    }
                }
            }
        });
    }

    /**
     * Follows the same show and resume rules as showIncompatibleView, for the code-copy dialog.
     * The dialog is built once from copyDialogView and is not cancelable, so only its accept
     * button, handled in onClick, closes it.
     */
    private void showCopyDialog(final boolean showtip) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (showtip && (scanMode == modeQuery || scanMode == modeCheck)) {
                    if (copyDialog == null) {
                        copyDialog = new AlertDialog.Builder(ScanningActivity.this).setView(copyDialogView).setCancelable(false).create();
                    }
                    if (copyDialog != null) {
                        copyDialog.show();
                        Window dialogWindow = copyDialog.getWindow();
                        Display d = ScanningActivity.this.getWindowManager().getDefaultDisplay();
                        WindowManager.LayoutParams p = dialogWindow.getAttributes();
                        // On a 1080 x 1920 display the dialog becomes 864 px wide (0.8 x 1080) and
                        // 864 px tall (0.45 x 1920).
                        p.height = (int) (d.getHeight() * 0.45);
                        p.width = (int) (d.getWidth() * 0.8);
                        dialogWindow.setAttributes(p);
                    }

                    setScanning(false);
                    scanTimeoutMs = 999000;
                    cancelTimeout();
                    setFlashlight(false);
                } else {
                    setScanning(true);
                    scanTimeoutMs = 10000;
                    scheduleTimeout();
                    if (scanTipLayout.isSelected()) {
                        setFlashlight(true);
                    }
                }
            }
        });
    }

    /**
     * Hides the title bar and both of its buttons.
     */
    private void configureTitleBar() {
        BaseTitleActivityConfig config = new BaseTitleActivityConfig();
        config.setRightButtonIsShow(false);
        config.setLeftButtonIsShow(false);
        config.setTitleBarIsShow(false);
        setConfig(config);
    }

    /**
     * Beeps only when the ringer is in normal mode, so silent or vibrate mode turns sound off.
     * vibrateEnabled is only ever set false, so playFeedback does not vibrate.
     */
    private void initSoundAndVibrate() {
        soundEnabled = true;
        if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            soundEnabled = false;
        }
        initBeepSound();
        vibrateEnabled = false;
    }

    private void initScanManager() {
        scanManager = new PriberioScanManage();
        configureScanManager();
    }

    /**
     * init runs first; the mode set here is replaced by the select method resetUi calls in
     * onResume. The location is passed only if LocationManager already holds one, and the
     * flashlight is switched on at the end.
     */
    private void configureScanManager() {
        scanManager.init();
        scanManager.setScanMode(scanMode);
        scanManager.registerScanListener(scanListener);
        Location location = LocationManager.getInstance().getLocation();
        if (location != null) {
            scanManager.setLocationDetails(location.longitude, location.latitude, location.addr);
        }
        scanManager.setAppInfo(getAppInfo());
        scanManager.setPhoneInfo(getPhoneInfo());
        scanManager.switchFlashlight(true);
    }

    /**
     * The language tag joins language and country with '_', so "en" and "US" give "en_US". The
     * user name is the stored xmpp user id when online and "-1" otherwise.
     */
    public AppInfo getAppInfo() {
        AppInfo info = new AppInfo();
        info.setLang(DeviceInfoUtil.getLanguage(this) + "_" + DeviceInfoUtil.getCountry(this));
        info.setPackagename(DeviceInfoUtil.getPackageName(this));
        info.setSunkey(DeviceInfoUtil.getSunkey(this));
        info.setUserName(AppGlobals.isOnline.booleanValue() ? AppGlobals.xmppUserId : "-1");
        return info;
    }

    /**
     * ostype is always the fixed "0".
     */
    public PhoneInfo getPhoneInfo() {
        PhoneInfo info = new PhoneInfo();
        info.setImei(DeviceInfoUtil.getImei(this));
        info.setBrand(DeviceInfoUtil.getBrand());
        info.setModel(DeviceInfoUtil.getModel());
        info.setOstype("0");
        info.setOsVersion(DeviceInfoUtil.getOsVersion());
        return info;
    }

    /**
     * Starts scanning on previewView and empties the handleScannedText gate; scanManager must
     * already exist. scanStatus is left unchanged.
     */
    private void restartScan() {
        scanManager.startScan(this, previewView);
        pendingMessages.clear();
    }

    /**
     * Maps scanMode to the scanner's ScanType: query to tracing, check to authenticIdentification,
     * QR to qr. Does nothing before scanManager exists.
     */
    private void applyScanMode() {
        if (scanManager == null) {
            return;
        }
        switch (scanMode) {
            case modeQuery:
                scanManager.setScanMode(ScanType.tracing.getValue());
                break;
            case modeCheck:
                scanManager.setScanMode(ScanType.authenticIdentification.getValue());
                break;
            case modeQr:
                scanManager.setScanMode(ScanType.qr.getValue());
                break;
            default:
                break;
        }
    }

    private void handleWrongStatus(int status, ScanResult scanResult) {
        switch (status) {
            case 0:
                // Setting scanWrong first makes the result page receive IS_SCAN_WRONG as true.
                scanWrong = true;
                handlePriberioResult(scanResult);
                break;
            case 1:
                showMessageTip();
                break;
            default:
                Mylog.e(logTag, "dealWrongStatus default:");
                restartScan();
                break;
        }
    }

    private void updateLocation() {
        // The location details are passed on only when a location has been obtained.
        Location location = AppGlobals.getCurrentLocation();
        if (location != null) {
            scanManager.setLocationDetails(location.longitude, location.latitude, location.addr);
        }
    }

    /**
     * Shows the tip at 6 seconds and schedules the first one-second tick.
     */
    private void showMessageTip() {
        messageTipLayout.setVisibility(View.VISIBLE);
        countdown = 6;
        tipMessage.setText(countdown + getString(R.string.string_change_to_scan_mode_after_seconds));
        handler.sendEmptyMessageDelayed(R.id.rl_message_tip, 1000L);
    }

    /**
     * Hides the tip and drops any pending tick before scanning again.
     */
    private void hideMessageTip() {
        messageTipLayout.setVisibility(View.GONE);
        handler.removeMessages(R.id.rl_message_tip);
        restartScan();
    }

    /**
     * Builds a fresh Product rather than reusing the product field and opens the result page for a
     * non-empty result; a null or empty result resumes scanning.
     */
    private void handlePriberioResult(ScanResult scanResult) {
        Product scannedProduct = new Product();
        String url = scanResult.result;
        if (!TextUtils.isEmpty(url)) {
            // The company id is the text between "bizid=" and the next '&'. For "...?bizid=42&x=1"
            // that is "42". A non-empty result without "bizid=" leaves the company id
            // unset.
            if (url.contains("bizid=")) {
                scannedProduct.companyId = url.split("bizid=")[1].split("&")[0];
            }
            scannedProduct.result = Product.ResultType.Normal.name();
            openResultPage(url, scannedProduct);
        } else {
            restartScan();
        }
    }

    /**
     * Routes decoded QR text. Text starting with "http", which includes "https", is parsed as a
     * URI: links on the portal host open in ScanResultsActivity with location and device fields
     * appended, other links go to the system viewer through ACTION_VIEW. Any other text is shown
     * in QrcodeScanResultActivity. Scanning is not restarted here.
     */
    private void handleQrResult(ScanResult scanResult) {
        String text = scanResult.result;
        setLoading(true);
        Mylog.e(logTag, "扫描到的二维码地址：" + text);
        if (text.startsWith("http")) {
            Uri scannedUri = Uri.parse(text);
            if (isPortalHost(scannedUri.getHost())) {
                String longitude = "";
                String latitude = "";
                if (LocationManager.getInstance().mLocation != null) {
                    longitude = "" + LocationManager.getInstance().mLocation.longitude;
                    latitude = "" + LocationManager.getInstance().mLocation.latitude;
                }
                // Text without '?' gets the fields after "?lon=", and text that already has a
                // query gets them after "&lon=". With no location, lon and lat are both empty.
                String url = (text.contains("?") ? text + "&" : text + "?") + "lon=" + longitude + "&lat=" + latitude
                        + "&model=" + AppGlobals.userAvatar + "&imei=" + AppGlobals.userNickname + "&osversion="
                        + StoragePaths.osVersion;
                Mylog.e(logTag, "扫描到的二维码地址2：" + url);
                Intent intent = new Intent(this, ScanResultsActivity.class);
                intent.putExtra("web_url", url);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(scannedUri);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, QrcodeScanResultActivity.class);
            intent.putExtra("result", text);
            startActivity(intent);
        }
    }

    /**
     * Lower-cases with Locale.ROOT so the match does not depend on the device language, then
     * accepts the host itself or any subdomain; the leading dot in the suffix test rejects a host
     * that only ends in the same letters without a dot before them. A null host, as from a URI
     * without one, returns false.
     */
    private static boolean isPortalHost(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals("qc-portal.example") || h.endsWith(".qc-portal.example");
    }

    /**
     * All timeouts share the rl_text_view1 code, so this removes every pending one.
     */
    private void cancelTimeout() {
        handler.removeMessages(R.id.rl_text_view1);
    }

    /**
     * Posts one timeout using scanTimeoutMs as it stands at the time of the call.
     */
    private void scheduleTimeout() {
        handler.sendEmptyMessageDelayed(R.id.rl_text_view1, scanTimeoutMs);
    }

    /**
     * scanStatus records the last direction: -1 unset after resetUi, 1 started, 2 stopped. A
     * repeat call in the same direction returns at once. Starting sets the flashlight to match the
     * light button's selected state and hides the background; stopping turns the light off and
     * shows the background.
     */
    private void setScanning(boolean start) {
        if (start) {
            if (scanStatus == 1) {
                return;
            }
            if (lightButton.isSelected()) {
                setFlashlight(true);
            } else {
                setFlashlight(false);
            }
            scanManager.startScan(this, previewView);
            Mylog.e(logTag, "ScanManager.getInstance().startScan();");
            setBackgroundVisible(false);
            Mylog.e(logTag, "isShowBackground(false);");
            scanStatus = 1;
            Mylog.e(logTag, "scanStatus = 1;");
        } else {
            if (scanStatus == 2) {
                return;
            }
            setFlashlight(false);
            scanManager.stopScan();
            Mylog.e(logTag, "ScanManager.getInstance().stopScan();");
            setBackgroundVisible(true);
            Mylog.e(logTag, "isShowBackground(true);");
            scanStatus = 2;
            Mylog.e(logTag, "scanStatus = 2;");
        }
    }

    /**
     * Goes through runOnUiThread so scanner callbacks can call it; it changes the same view as
     * handler codes 105 and 106.
     */
    private void setBackgroundVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    defaultBackground.setVisibility(View.VISIBLE);
                } else {
                    defaultBackground.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the beep player once and only while sound is on, at half volume; volume keys then
     * control the music stream. If loading the raw resource throws IOException the player stays
     * null and playFeedback skips the beep.
     */
    private void initBeepSound() {
        if (soundEnabled && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.qrcode_completed);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.5F, 0.5F);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    /**
     * Returns the screen to its start state on each onResume: tips hidden, help and light button
     * reset, focus popup and more menu closed, copy dialog dismissed, timeout at 10000 ms,
     * scanStatus unset and background hidden.
     */
    private void resetUi() {
        lastScanTime = 0L;
        scanTimeoutMs = 10000;
        scanTipLayout.setVisibility(View.GONE);
        checkTipLayout.setVisibility(View.GONE);
        arrowToHelp.setVisibility(View.GONE);
        helpButton.setSelected(false);
        lightButton.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
        dismissFocusTimePopup();
        showRotateIcon();
        // scanCount 0 with errorCount 0 gives query mode, scanCount 0 with any other errorCount
        // gives check mode, and any non-zero scanCount gives QR mode.
        if (AppConfig.scanCount == 0) {
            if (AppConfig.errorCount == 0) {
                selectQueryMode();
            } else {
                selectCheckMode();
            }
        } else {
            selectQrMode();
        }
        if (moreMenu != null) {
            moreMenu.dismiss();
        }
        scanTimeoutMs = 10000;
        scanStatus = -1;
        setBackgroundVisible(false);
        dismissCopyDialog();
    }

    /**
     * Looks up the views and routes their clicks to onClick. The copy dialog's view is inflated
     * once here so showCopyDialog can reuse it, and its accept button is wired as well.
     */
    private void bindViews() {
        allScreenLayout = (RelativeLayout) findViewById(R.id.rl_all_screen);
        defaultBackground = (RelativeLayout) findViewById(R.id.default_background_rl);
        captureContainer = (LinearLayout) findViewById(R.id.capture_containter);
        cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        previewView = (AutoFitTextureView) findViewById(R.id.capture_preview);
        loadingImage4 = (ImageView) findViewById(R.id.loading_img);
        personalButton = (ImageView) findViewById(R.id.personal_btn);
        loadingFrame4 = (FrameLayout) findViewById(R.id.loading_frame);
        captureWrapView = (ImageView) findViewById(R.id.wrap_capture_iv);
        backButton = (ToggleButton) findViewById(R.id.return_to_main_btn);
        checkCodeButton = (ToggleButton) findViewById(R.id.tbtn_check_code);
        lightButton = (RelativeLayout) findViewById(R.id.rl_light_press);
        focusTimeButton = (RelativeLayout) findViewById(R.id.rl_focus_time_press);
        helpButton = (RelativeLayout) findViewById(R.id.rl_help_press);
        tooFarHint = (TextView) findViewById(R.id.too_away_hit_view);
        queryButton = (ToggleButton) findViewById(R.id.tbtn_query);
        qrCodeButton = (ToggleButton) findViewById(R.id.tbtn_qr_code);
        checkCodeRotate = (ImageView) findViewById(R.id.tbtn_check_code_rotate);
        normalPattern = (LinearLayout) findViewById(R.id.ll_normal_pattern);
        titleText = (TextView) findViewById(R.id.tv_title);
        arrowToHelp = (ImageView) findViewById(R.id.iv_arrow_to_help);
        scanIcon = (ImageView) findViewById(R.id.iv_suncode_scan_icon);
        checkIcon = (ImageView) findViewById(R.id.iv_suncode_check_icon);
        qrIcon = (ImageView) findViewById(R.id.iv_qrcode_icon);
        scanHintText = (TextView) findViewById(R.id.tv_put_code_into_frame);
        messageTipLayout = (RelativeLayout) findViewById(R.id.rl_message_tip);
        tipMessage = (TextView) findViewById(R.id.tv_message_red);
        scanTipLayout = (LinearLayout) findViewById(R.id.rl_text_view1);
        checkTipLayout = (RelativeLayout) findViewById(R.id.rl_text_view2);
        howToScanTip = (LinearLayout) findViewById(R.id.ll_how_to_scan_tip);
        incompatibleView = (LinearLayout) findViewById(R.id.ll_inconpatible_view);
        closeIncompatibleButton = (ImageButton) findViewById(R.id.btn_close_incompatible_view);
        helpLink = (TextView) findViewById(R.id.btn_go_to_help);
        personalButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        focusTimeButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);
        checkCodeButton.setOnClickListener(this);
        closeIncompatibleButton.setOnClickListener(this);
        helpLink.setOnClickListener(this);
        previewReady = false;
        copyDialogView = LayoutInflater.from(this).inflate(R.layout.code_copy_dialog_view, null);
        if (copyDialogView != null) {
            copyAcceptButton = (RelativeLayout) copyDialogView.findViewById(R.id.code_copy_dialog_accpet_btn);
            copyAcceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close_incompatible_view:
                showIncompatibleView(false);
                break;
            case R.id.btn_go_to_help:
                openHelp();
                break;
            case R.id.code_copy_dialog_accpet_btn:
                showCopyDialog(false);
                dismissCopyDialog();
                break;
            case R.id.personal_btn:
                openMoreMenu();
                break;
            case R.id.return_to_main_btn:
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            // A tap on an already selected focus button only resets its background; the popup's
            // dismiss listener clears the selection.
            case R.id.rl_focus_time_press:
                if (focusTimeButton.isSelected()) {
                    focusTimeButton.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
                } else {
                    toggleFocusTimePopup();
                    focusTimeButton.setSelected(true);
                    focusTimeButton.setBackgroundResource(R.drawable.btn_scan_backgroud_press);
                }
                break;
            // Shows the spinner before leaving for help; setLoading(false) in onPause and onResume
            // clears it.
            case R.id.rl_help_press:
                setLoading(true);
                openHelp();
                break;
            // The selected state records whether the user turned the light on; setScanning,
            // onPause, onDestroy and openResultPage read it.
            case R.id.rl_light_press:
                if (lightButton.isSelected()) {
                    setFlashlight(false);
                    lightButton.setSelected(false);
                } else {
                    setFlashlight(true);
                    lightButton.setSelected(true);
                }
                break;
            case R.id.tbtn_check_code:
                selectCheckMode();
                break;
            case R.id.tbtn_qr_code:
                selectQrMode();
                break;
            case R.id.tbtn_query:
                selectQueryMode();
                break;
            default:
                break;
        }
    }

    private void openMoreMenu() {
        toggleMoreMenu();
    }

    /**
     * Loads the rotate animation once. isInitialized stays false until the view first initializes
     * it while drawing, so the animation is started only after a fresh load; hideRotateIcon clears
     * the field so the next call loads and starts it again.
     */
    private void showRotateIcon() {
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anti_clockwise_rotate_animation);
        }
        if (!rotateAnimation.isInitialized()) {
            checkCodeRotate.startAnimation(rotateAnimation);
        }
        checkCodeRotate.setVisibility(View.VISIBLE);
    }

    private void hideRotateIcon() {
        checkCodeRotate.setVisibility(View.GONE);
        checkCodeRotate.clearAnimation();
        rotateAnimation = null;
    }

    private void initOptions() {
        //设置头像
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.btn_personal) // 设置图片在加载期间的显示
                .showImageForEmptyUri(R.drawable.pictures_no) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.btn_personal) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的iamge是否该缓存用以内存
                .cacheOnDisk(true) // 设置下载的image是否该缓存基于磁盘
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数
                .displayer(
                        new RoundedBitmapDisplayer(PxUtils.dpToPx(50, this)))
                .build(); // 构建一个DisplayImageOptions

        // The stored user id (default "-1") and online flag are loaded into AppGlobals before
        // initScanManager, because configureScanManager reads them through getAppInfo.
        requestLocationPermission();
        AppGlobals.xmppUserId = SpUtil.getString(this, "user_id", "-1");
        AppGlobals.isOnline = SpUtil.getBoolean(this, "is_online", false);
        initScanManager();
    }

    /**
     * Runs an update check on each onResume; only a forced update pauses and stops decoding and
     * closes the camera device.
     */
    private void releaseDevice() {
        new AppUpdateChecker(this, false).checkForUpdate(new AppUpdateChecker.UpdateListener() {
            @Override
            public void onForcedUpdate() {
                if (scanManager != null) {
                    scanManager.decodePause();
                    scanManager.stopDecode();
                    scanManager.closeDevice();
                }
            }
        });
    }

    /**
     * Asks for fine location only when neither fine nor coarse location is granted and the system
     * gives no rationale to show; the request uses code 111.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
        }
    }

    private void openHelp() {
        startActivityWithAnim(new Intent(this, HelpActivity.class));
    }

    /**
     * Opens a screen with a slide from the right.
     */
    private void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Switching in from another mode also shows the rotate icon. In every case the other icons are
     * cleared, the query icon is shown and faded 1000 ms later by msgHideIcon, the scanner is set
     * to tracing, and the toggles and title follow.
     */
    private void selectQueryMode() {
        if (scanMode != modeQuery) {
            showRotateIcon();
            checkIcon.clearAnimation();
            checkIcon.setVisibility(View.GONE);
            qrIcon.clearAnimation();
            qrIcon.setVisibility(View.GONE);
            handler.removeMessages(msgHideIcon);
            scanIcon.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(msgHideIcon, 1000L);
        }
        scanMode = modeQuery;
        scanHintText.setText(getString(R.string.string_scan_code_hit));
        checkIcon.clearAnimation();
        checkIcon.setVisibility(View.GONE);
        qrIcon.clearAnimation();
        qrIcon.setVisibility(View.GONE);
        handler.removeMessages(msgHideIcon);
        scanIcon.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(msgHideIcon, 1000L);
        if (scanManager != null) {
            scanManager.setScanMode(ScanType.tracing.getValue());
        }
        howToScanTip.setVisibility(View.VISIBLE);
        clearQueryExtras();
        queryButton.setChecked(true);
        qrCodeButton.setChecked(false);
        checkCodeButton.setChecked(false);
        titleText.setText(getString(R.string.string_query));
    }

    /**
     * Always runs the full switch and hides the rotate icon. The check image follows the language
     * code: "zh", "en" and "ja" have their own images and any other code uses the English one; the
     * image is only replaced when the code differs from lastLanguage.
     */
    private void selectCheckMode() {
        scanMode = modeCheck;
        scanHintText.setText(getString(R.string.string_scan_code_hit));
        scanIcon.clearAnimation();
        scanIcon.setVisibility(View.GONE);
        qrIcon.clearAnimation();
        qrIcon.setVisibility(View.GONE);
        handler.removeMessages(msgHideIcon);
        languageCode = LanguageUtil.getLanguageCode();
        if (!languageCode.equals(lastLanguage)) {
            switch (languageCode) {
                case "zh":
                    checkIcon.setBackground(getResources().getDrawable(R.drawable.image_check_scan_zh));
                    lastLanguage = languageCode;
                    break;
                case "en":
                    checkIcon.setBackground(getResources().getDrawable(R.drawable.image_check_scan_en));
                    lastLanguage = languageCode;
                    break;
                case "ja":
                    checkIcon.setBackground(getResources().getDrawable(R.drawable.image_check_scan_jp));
                    lastLanguage = languageCode;
                    break;
                default:
                    checkIcon.setBackground(getResources().getDrawable(R.drawable.image_check_scan_en));
                    lastLanguage = languageCode;
                    break;
            }
        }
        hideRotateIcon();
        checkIcon.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(msgHideIcon, 1000L);
        queryButton.setChecked(false);
        qrCodeButton.setChecked(false);
        checkCodeButton.setChecked(true);
        titleText.setText(getString(R.string.string_check_code));
        howToScanTip.setVisibility(View.VISIBLE);
        clearCheckExtras();
        if (scanManager != null) {
            scanManager.setScanMode(ScanType.authenticIdentification.getValue());
        }
    }

    /**
     * Matches selectQueryMode for QR, with the rotate icon shown only when switching in;
     * howToScanTip is left as it was.
     */
    private void selectQrMode() {
        if (scanMode != modeQr) {
            scanIcon.clearAnimation();
            scanIcon.setVisibility(View.GONE);
            checkIcon.clearAnimation();
            checkIcon.setVisibility(View.GONE);
            handler.removeMessages(msgHideIcon);
            qrIcon.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(msgHideIcon, 1000L);
            showRotateIcon();
        }
        scanMode = modeQr;
        scanHintText.setText(getString(R.string.string_scan_qr_code_hit));
        scanIcon.clearAnimation();
        scanIcon.setVisibility(View.GONE);
        checkIcon.clearAnimation();
        checkIcon.setVisibility(View.GONE);
        handler.removeMessages(msgHideIcon);
        qrIcon.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(msgHideIcon, 1000L);
        if (scanManager != null) {
            scanManager.setScanMode(ScanType.qr.getValue());
        }
        clearQueryExtras();
        titleText.setText(getString(R.string.string_barcode_and_qrcode));
        queryButton.setChecked(false);
        qrCodeButton.setChecked(true);
        checkCodeButton.setChecked(false);
    }

    private void sendBackgroundMessage(boolean sendMessage) {
        if (sendMessage) {
            handler.sendEmptyMessage(105);
        } else {
            handler.sendEmptyMessage(106);
        }
    }

    /**
     * Handles text posted under R.id.capture_crop_layout. pendingMessages works as a one-slot
     * gate: the first text adds a marker and later texts are dropped until restartScan empties it.
     * With scanCount 0 the text is a check code; otherwise links open in the system viewer, other
     * text in QrcodeScanResultActivity, and scanning restarts at once, reopening the gate.
     */
    public synchronized void handleScannedText(String text) {
        if (text == null) {
            return;
        }
        if (pendingMessages.size() > 0) {
            return;
        }
        pendingMessages.add(Integer.valueOf(1));
        playFeedback();
        if (AppConfig.scanCount == 0) {
            handleCheckCode(text);
        } else {
            setLoading(true);
            Mylog.e(logTag, text);
            if (text.startsWith("http")) {
                Uri uri = Uri.parse(text);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivityWithAnim(it);
            } else {
                Intent it = new Intent(this,
                        QrcodeScanResultActivity.class);
                it.putExtra("result", text);
                startActivityWithAnim(it);
            }
            restartScan();
        }
    }

    /**
     * Decides a check code's outcome from one byte near its end: '0' and '6' count as success and
     * any other value as failure, unless errorCount is 0.
     */
    private synchronized void handleCheckCode(String id) {
        if (id == null || id.length() == 0) {
            restartScan();
            return;
        }
        byte[] bArr = id.getBytes();
        // Bytes come from the platform default charset, and 15 bytes or fewer restart scanning. A
        // 20-byte id reads bArr[4], which is 16 places from its end.
        if (bArr.length < 16) {
            restartScan();
            return;
        }
        // the 16th byte from the end carries the check result type
        byte resultType = bArr[bArr.length - 1 - 5 - 10];
        byte[] temp = new byte[1];
        temp[0] = resultType;
        String resultTypeString = new String(temp);
        Mylog.e(logTag, "/************ resultType ************/ = " + resultTypeString);
        // With errorCount 0, the code is uploaded as normal without looking at the type byte. The
        // byte has still been read above, so short ids restart scanning before reaching this point.
        int checkMode = AppConfig.errorCount;
        boolean alreadyUploaded = true;
        if (checkMode == 0) {
            setLoading(true);
            if (product == null)
                product = new Product();
            product.result = Product.ResultType.Normal.name();
            product.counterfeit = null;
            product.id = id;
            product.scanMode = 0;
            uploadProduct(product);
            return;
        }
        // Failures upload once per real code: with lastRealCode "A", another failing id whose real
        // code is "A" is only logged, while one with real code "B" is uploaded and becomes
        // lastRealCode. Either way scanning restarts without the spinner.
        if (resultType != '0' && resultType != '6') {
            realCode = DealCodeUtil.getRealCode(id);
            if (lastRealCode == null || !realCode.equals(lastRealCode)) {
                alreadyUploaded = false;
            }
            if (alreadyUploaded) {
                Mylog.e(logTag, "鉴伪失败 但不上传");
            } else {
                Mylog.e(logTag, "鉴伪失败 上传");
                lastRealCode = realCode;
                if (product == null)
                    product = new Product();
                product.result = Product.ResultType.ReadFail.name();
                product.id = id;
                product.counterfeit = Product.CheckResult.FAIL.value;
                product.scanMode = 1;
                uploadProduct(product);
            }
            restartScan();
            return;
        }
        // A success shows the spinner and tags the product with the counterfeit value for '0' or
        // '6'.
        setLoading(true);
        Mylog.e(logTag, "鉴伪成功");
        if (product == null)
            product = new Product();
        product.result = Product.ResultType.Normal.name();
        product.id = id;
        if (resultType == '0') {
            product.counterfeit = Product.CheckResult.SUCCESS_0.value;
        } else {
            product.counterfeit = Product.CheckResult.SUCCESS_6.value;
        }
        product.scanMode = 1;
        uploadProduct(product);
    }

    private void playFeedback() {
        if (soundEnabled && beepPlayer != null) {
            beepPlayer.start();
        }
        // Plays the beep only if sound is on and the player loaded; vibration is a 200 ms pulse.
        if (vibrateEnabled) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
        }
    }

    /**
     * Without a network it shows the check tip, clears loading and background and restarts
     * scanning. Otherwise a new Product, copying id, result and counterfeit and adding location
     * and cache key, replaces the product field before the query is sent, so queryCallback works
     * on this copy. An empty id restarts scanning.
     */
    private synchronized void uploadProduct(final Product p) {
        lastCode = p.id;
        if (!SystemUtils.isNetAviable(this, false)) {
            showTipLayout(R.id.rl_text_view2);
            setLoading(false);
            sendBackgroundMessage(false);
            restartScan();
            return;
        }
        if (p.id != null && p.id.length() > 0) {
            product = new Product();
            product.code = p.id;
            product.id = p.id;
            product.result = p.result;
            product.counterfeit = p.counterfeit;
            Location localLocation = LocationManager.getInstance().getLocation();
            if (localLocation != null) {
                product.location_x = "" + localLocation.longitude;
                product.location_y = "" + localLocation.latitude;
                product.location_adr = localLocation.addr;
            }
            if (StoragePaths.appCacheDir != null) {
                product.suntechkey = StoragePaths.appCacheDir;
            }
            HttpDataAsyncHelper.queryProduct(product, queryCallback);
        } else {
            restartScan();
        }

        if (product.result == Product.ResultType.ReadFail.name()) {
            return;
        }
    }

    /**
     * The spinner (41 or 42) and background (105 or 106) both change through posted messages, so
     * callers on any thread see the changes on the main thread in posting order.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            handler.sendEmptyMessage(41);
        } else {
            handler.sendEmptyMessage(42);
        }
        sendBackgroundMessage(loading);
    }

    private void openPersonalPage() {
        startActivityWithAnim(new Intent(this, PersonalActivity.class));
    }

    /**
     * With no scanManager the button is reset and nothing else happens. Otherwise only the light
     * and the button background change; the selected state is left to the caller.
     */
    private void setFlashlight(boolean isOpen) {
        if (scanManager == null) {
            lightButton.setSelected(false);
            lightButton.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
            return;
        }
        if (isOpen) {
            scanManager.switchFlashlight(true);
            lightButton.setBackgroundResource(R.drawable.btn_scan_backgroud_press);
            Mylog.e(logTag, "openLight");
        } else {
            scanManager.switchFlashlight(false);
            lightButton.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
            Mylog.e(logTag, "offLight");
        }
    }

    /**
     * Restarts scanning right after starting the Bluetooth screen; onStop stops it once this
     * screen is hidden.
     */
    private void openBluetooth() {
        startActivityWithAnim(new Intent(this, BlueToothActivity.class));
        restartScan();
    }

    /**
     * Sends the url, the light button's state, scanWrong and the product as a Serializable under
     * request code 1, then drops the pending no-result toast. onActivityResult tests the result
     * code, not this request code.
     */
    private void openResultPage(final String url, final Product p) {
        Intent intent = new Intent(this, ScanResultsActivity.class);
        Mylog.e(logTag, url);
        intent.putExtra("web_url", url);
        intent.putExtra("IS_OPEN_LIGHT",
                lightButton.isSelected());
        intent.putExtra("IS_SCAN_WRONG", scanWrong);
        Bundle mbundle = new Bundle();
        mbundle.putSerializable("ProductObject", p);
        intent.putExtras(mbundle);
        startActivityForResult(intent, 1);
        handler.removeMessages(msgNoResultTimeout);
    }

    /**
     * Sets the whole window's alpha, from 0 fully transparent to 1 opaque.
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Drops any pending reminder message, builds the focus-time popup once, then shows or
     * dismisses it.
     */
    private void toggleFocusTimePopup() {
        handler.removeMessages(R.layout.activity_record_details);
        if (focusTimePopup == null) {
            focusTimePopup = ViewUtils.getFocusTimeBarView(this, new InputDialogListener() {
                @Override
                public void select(int btnIndexPosition) {

                    // Index 0 stores 0 ms, and index n above 0 stores (1.0 + 0.1 n) seconds, so
                    // index 5 gives 1.5 s and stores 1500.
                    float tempPostion = 0;
                    if (btnIndexPosition > 0) {
                        tempPostion = (float) (btnIndexPosition * 0.1 + 1.0);
                    }
                    long focusTimes = (long) (tempPostion * 1000.0F);
                    SettingManager.getInstance().setFocusTimeData((int) focusTimes);
                }

                @Override
                public void getInputDialogClass(InputDialogClass dialog) {
                }
            });
            focusTimePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    focusTimeButton.setSelected(false);
                    focusTimeButton.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
                }
            });
        }
        if (focusTimePopup.isShowing()) {
            focusTimePopup.dismiss();
        } else {
            ViewUtils.showPopUp(this, focusTimeButton, focusTimePopup);
        }
    }

    private void dismissFocusTimePopup() {
        if (focusTimePopup != null && focusTimePopup.isShowing()) {
            focusTimePopup.dismiss();
        }
    }

    /**
     * Built once, then toggled. Confirm dismisses it and posts the layoutId message after 100 ms,
     * whose handler case calls this method again and so shows the popup again; any other button
     * only dismisses it.
     */
    private void showReminderPopup() {
        if (reminderPopup == null) {
            reminderPopup = ViewUtils.oneTextOneButtonView(this, getResources().getString(R.string.string_cozy_reminder),
                    getResources().getString(R.string.string_change_focus_time), new InputDialogListener() {
                        @Override
                        public void select(int btnIndexPosition) {

                            if (btnIndexPosition == R.id.btn_confirm) {
                                dismissReminder();
                                handler.sendEmptyMessageDelayed(layoutId, 100L);
                            }
                            dismissReminder();
                        }

                        @Override
                        public void getInputDialogClass(InputDialogClass dialog) {
                        }
                    });
            reminderPopup.setOnDismissListener(new EmptyDismissListener());
        }

        if (reminderPopup.isShowing()) {
            reminderPopup.dismiss();
        } else {
            reminderPopup.showAtLocation(allScreenLayout, Gravity.CENTER, 0, 0);
        }
    }

    private void dismissReminder() {
        if (reminderPopup != null && reminderPopup.isShowing()) {
            reminderPopup.dismiss();
        }
    }

    private void showTipLayoutOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTipLayout(R.id.rl_text_view1);
            }
        });
    }

    /**
     * rl_text_view1 shows the scan tip with its arrow to help, and any other id shows the check
     * tip; msgHideTips fades whichever is visible 3000 ms later.
     */
    private void showTipLayout(int tipTextViewId) {
        if (tipTextViewId == R.id.rl_text_view1) {
            scanTipLayout.setVisibility(View.VISIBLE);
            arrowToHelp.setVisibility(View.VISIBLE);
            checkTipLayout.setVisibility(View.GONE);
        } else {
            scanTipLayout.setVisibility(View.GONE);
            arrowToHelp.setVisibility(View.GONE);
            checkTipLayout.setVisibility(View.VISIBLE);
        }
        handler.sendEmptyMessageDelayed(msgHideTips, 3000L);
    }

    /**
     * Fades the icon out and sets it GONE when the fade ends so it stays hidden.
     */
    private void setPlayAnimator(final ImageView icon) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                icon.setVisibility(View.GONE);
            }
        });
        icon.startAnimation(animation);
    }

    /**
     * Fades out each of the scan tip, check tip and arrow that is visible and sets it GONE when
     * its fade ends; hidden ones are left alone.
     */
    private void hideTips() {
        Animation animation;
        if (scanTipLayout.getVisibility() == View.VISIBLE) {
            animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scanTipLayout.setVisibility(View.GONE);
                }
            });
            scanTipLayout.startAnimation(animation);
        }
        if (checkTipLayout.getVisibility() == View.VISIBLE) {
            animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    checkTipLayout.setVisibility(View.GONE);
                }
            });
            checkTipLayout.startAnimation(animation);
        }
        if (arrowToHelp.getVisibility() == View.VISIBLE) {
            animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    arrowToHelp.setVisibility(View.GONE);
                }
            });
            arrowToHelp.startAnimation(animation);
        }
    }

    /**
     * Any returning screen with result code 1 switches to check mode, whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Mylog.e(logTag, "onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        Mylog.e(logTag, "onActivityResult()");
        if (resultCode == 1) {
            selectCheckMode();
        }
    }

    /**
     * Builds the menu once, keeping its content view for item lookups, then toggles it. Personal
     * and Bluetooth show the spinner and dismiss the menu as they leave, the services item opens
     * or closes the Bluetooth item below it, and other ids go to dismissMoreMenu.
     */
    private void toggleMoreMenu() {
        if (moreMenu == null) {
            moreMenu = ViewUtils.getScanMoreMenuView(this, new InputDialogListener() {
                @Override
                public void select(int btnIndexPosition) {
                    LinearLayout ll_show_services = (LinearLayout) moreMenuView.findViewById(R.id.ll_show_services);
                    LinearLayout ll_connect_blue_tooth = (LinearLayout) moreMenuView.findViewById(R.id.ll_connect_blue_tooth);
                    Button btn_dropdown_service_listview = (Button) moreMenuView.findViewById(R.id.btn_dropdown_service_listview);

                    switch (btnIndexPosition) {
                        case R.id.ll_show_personal:
                            setLoading(true);
                            openPersonalPage();
                            moreMenu.dismiss();
                            return;
                        case R.id.ll_show_services:
                            if (btn_dropdown_service_listview.isSelected()) {
                                btn_dropdown_service_listview.setSelected(false);
                                ll_connect_blue_tooth.setVisibility(View.GONE);
                                ll_show_services.setBackground(ContextCompat.getDrawable(ScanningActivity.this, R.drawable.contracts_item_down_back));
                            } else {
                                btn_dropdown_service_listview.setSelected(true);
                                ll_connect_blue_tooth.setVisibility(View.VISIBLE);
                                ll_show_services.setBackground(ContextCompat.getDrawable(ScanningActivity.this, R.drawable.contracts_item_middle_back));
                            }
                            return;
                        case R.id.ll_connect_blue_tooth:
                            setLoading(true);
                            openBluetooth();
                            moreMenu.dismiss();
                            break;
                        default:
                            dismissMoreMenu();
                            break;
                    }
                }

                @Override
                public void getInputDialogClass(InputDialogClass dialog) {
                }
            });
            moreMenuView = moreMenu.getContentView();
            moreMenu.setOnDismissListener(new EmptyDismissListener());
        }

        if (moreMenu.isShowing()) {
            moreMenu.dismiss();
        } else {
            int windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();
            // Shifted left by two sevenths of the screen width: on a 1080 px wide screen the
            // offset is -(2160 / 7) = -308 px after integer division.
            moreMenu.showAsDropDown(personalButton, -(windowWidth * 2 / 7), 0);
        }
    }

    /**
     * Also clears the field, so the next toggle builds a new menu; closing through
     * moreMenu.dismiss() keeps the old one.
     */
    private void dismissMoreMenu() {
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
            moreMenu = null;
        }
    }

    /**
     * Runs on every focus gain and loss and needs scanManager, built in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        scanManager.setPreviewAssist(captureWrapView, previewView);
    }

    private void clearQueryExtras() {

    }

    private void clearCheckExtras() {

    }

    /**
     * Returns true, consuming each touch event this listener receives.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * No-op dismiss listener used by the reminder popup and the more menu.
     */
    class EmptyDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
        }
    }
}
