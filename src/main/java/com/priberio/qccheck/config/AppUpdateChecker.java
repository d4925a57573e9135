/*
 * Checks the server for a newer APK, offers it in dialogs, downloads it on a background thread and
 * hands the file to the system installer. checkForUpdate can show a loading dialog, then sends the
 * version request. The HTTP callback passes the result to handleUpdateInfo, which touches no views
 * itself and only posts messages to handler; handleMessage runs on the thread that created the
 * checker and shows the matching dialog or toast. Accepting the update opens a progress dialog
 * whose button starts downloadTask, after a confirmation on mobile data; the task streams the
 * file, posts progress and, at end of stream, triggers installApk. The shared dialog field holds
 * the dialog currently showing, and showDialogs decides whether status dialogs appear.
 */
package com.priberio.qccheck.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priberio.qccheck.App;
import com.priberio.qccheck.R;
import com.priberio.qccheck.core.http.HttpDataAsyncHelper;
import com.priberio.qccheck.modules.pojo.ApkUpdateInfo;
import com.priberio.qccheck.util.MyToastUtil;
import com.priberio.qccheck.util.StringUtils;
import com.priberio.qccheck.util.SystemUtils;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.util.settingManager.SettingManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 新版本检查类
 */
public class AppUpdateChecker {
    /**
     * 日志标签
     */
    private final String logTag = AppUpdateChecker.class.getSimpleName();
    /**
     * 消息:去掉显示"加载中"
     */
    private final int msgDismissLoading = 102;
    /**
     * 消息:这是最新版本
     */
    private final int msgLatestVersion = 123;
    /**
     * 消息:获取升级信息失败
     */
    private final int msgNoVersion = 124;
    /**
     * 消息:获取下载路径失败
     */
    private final int msgAddressError = 125;
    /**
     * 消息:APK更新登录服务器返回错误
     */
    private final int msgServerError = 126;
    /**
     * 下载线程
     */
    private Thread downloadThread;
    /**
     * 升级信息
     */
    private ApkUpdateInfo apkUpdateInfo = null;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 对话框
     */
    AlertDialog dialog;
    /**
     * 是否显示检查过程中的对话框
     */
    private boolean showDialogs = false;
    /**
     * 检查之后的消息处理
     */
    @Nullable
    private UpdateListener updateListener;

    /**
     * HTTP访问回调
     */
    HttpDataAsyncHelper.Callback responseCallback = new HttpDataAsyncHelper.Callback() {
        // The result bundle carries the parsed info under the key ApkUpdateInfo; if that entry is
        // absent, getSerializable yields null and the result is handled as a failed check.
        @Override
        public void onSuccess(Bundle result) {
            ApkUpdateInfo info = new ApkUpdateInfo();
            ApkUpdateInfo apkUpdateInfo = (ApkUpdateInfo) result.getSerializable("ApkUpdateInfo");
            handleUpdateInfo(apkUpdateInfo);
        }

        @Override
        public void onError(Exception e) {
            // A request error takes the same path as a response with no info.
            handleUpdateInfo(null);
        }
    };

    /**
     * 构造函数
     * @param context 上下文
     * @param autoShowDialogs 是否显示检查过程中的对话框
     */
    public AppUpdateChecker(Context context, Boolean autoShowDialogs) {
        // Starts no check; checkForUpdate must be called. The context is kept for dialogs,
        // resources and preferences for the checker's whole life.
        this.context = context;
        this.showDialogs = autoShowDialogs;
    }

    /**
     * 检查更新
     * @param listener 升级检查消息监听者
     */
    public void checkForUpdate(UpdateListener listener) {
        // Kept so showUpdateDialog can report a forced update; null is accepted because that use
        // checks for null.
        updateListener = listener;
        if(showDialogs) {
            // The loading dialog goes into the shared dialog field, so the later status dialogs
            // can dismiss it.
            showCheckingDialog();
        }
        // 请求新版本
        HttpDataAsyncHelper.requestAppVersion("3", responseCallback);
    }

    /**
     * 处理下载后的升级信息
     * @param apkUpdateInfo 升级信息
     */
    private void handleUpdateInfo(ApkUpdateInfo apkUpdateInfo) {
        // The handler takes no action for this message, so closing the loading dialog is left to
        // the handlers of the messages sent below.
        handler.sendEmptyMessage(msgDismissLoading);

        // 获取升级信息失败
        if(null == apkUpdateInfo) {
            // Without dialogs, a failed check ends with no visible result.
            if(showDialogs) {
                handler.sendEmptyMessage(msgNoVersion);
            }
            return;
        }

        Mylog.e(logTag, "mApkUpdateInfo.code:" + apkUpdateInfo.code);

        // 服务器返回错误代码
        if (!apkUpdateInfo.code.equals("0")) {
            // Any code other than the string "0" is an error. The code string travels in
            // message.obj for the handler to parse.
            if (showDialogs) {
                Message message = handler.obtainMessage();
                message.what = msgServerError;
                message.obj = apkUpdateInfo.code;
                handler.sendMessage(message);
            }
            return;
        }

        // 服务器版本为空
        if (null == apkUpdateInfo.serverVersion) {
            // A missing server version shows a toast whether or not dialogs are enabled.
            MyToastUtil.getInstance().showToastOnCenter(context.getString(R.string.string_system_error));
            return;
        }

        // 查看当前版本
        String currentVersion = SystemUtils.getAppVersionName(context);

        Mylog.e(logTag, "-------------------------currentVersion:" + currentVersion + "---------- server version:" + apkUpdateInfo.serverVersion + "-----------------");

        // 比较当前版本与服务器版本
        if (StringUtils.checkVersion(apkUpdateInfo.serverVersion, currentVersion)) {
            // Reached only when the server version is newer. The APK will be saved directly in
            // ROOT_DIR under the last path segment of its URL.
            String filePath = StoragePaths.ROOT_DIR;
            // 保存路径赋值
            if (null != apkUpdateInfo.apkUrl) {
                int len = apkUpdateInfo.apkUrl.split("/").length;
                apkUpdateInfo.saveName = filePath + File.separator + apkUpdateInfo.apkUrl.split("/")[len - 1];
            }else {
                apkUpdateInfo.saveName = "";
            }
            // what 1 matches the handler's 0x01 case, which stores the info in the apkUpdateInfo
            // field; showUpdateDialog then decides whether a dialog appears.
            Message message = handler.obtainMessage(1);
            message.obj = apkUpdateInfo;
            handler.sendMessage(message);
        } else {
            // 当前版本是最新版本
            if (showDialogs) {
                handler.sendEmptyMessage(msgLatestVersion);
            }
        }
    }

    /**
     * 显示APK检查对话框
     */
    private void showCheckingDialog() {
        // Clears the shared reference, then stores the new loading dialog there so later status
        // dialogs can dismiss it.
        dialog = null;
        // 自定义布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.alert_dialog_getnewversion_layout, null);

        // 显示
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(v, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(false);
        // Back and outside touches cannot close it, so it stays until a later handler dismisses
        // dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示未检测到新版本对话框
     */
    private void showNoVersionDialog() {

        // Pauses 2000 ms on the handler's thread before replacing the loading dialog.
        try {
            Thread.sleep(2000);
        } catch (Exception ce) {
            ce.getStackTrace().toString();
        }
        // Closes the loading dialog, then reuses the same field for the new one, so the click
        // listener below dismisses whichever dialog is current.
        if (dialog != null) {
            dialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.alert_dialog_thelatest_version_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_version_info1);
        // Reuses the latest-version layout but replaces its text with the no-version message.
        tv.setText(context.getString(R.string.string_there_is_no_version));
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(v, 0, 0, 0, 0);
        // Unlike the loading dialog, this one closes on an outside touch, on back, or on a tap
        // anywhere on its content.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 显示当前已经是最新版本的对话框
     */
    private void showLatestVersionDialog() {

        // Same 2000 ms pause and replacement as the no-version dialog, but the layout keeps its
        // own text.
        try {
            Thread.sleep(2000);
        } catch (Exception ce) {
            ce.getStackTrace().toString();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.alert_dialog_thelatest_version_layout, null);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(v, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 显示更新对话框
     * @param apkUpdateInfo 升级信息
     */
    private void showUpdateDialog(ApkUpdateInfo apkUpdateInfo) {
        // Pauses 1000 ms on the handler's thread before building the dialog.
        try {
            Thread.sleep(1000);
        } catch (Exception ce) {
            ce.getStackTrace().toString();
        }

        // 设置更新对话框上面的内容
        String title = context.getString(R.string.string_apk_update_dialog_title);
        // The title resource is a format string that receives the server version; without a
        // version, a fixed string is used instead.
        if (apkUpdateInfo != null && apkUpdateInfo.serverVersion != null) {
            title = String.format(title, apkUpdateInfo.serverVersion);
        }else {
            title = context.getString(R.string.string_find_new_version);
        }

        // A forced update gets a suffix on the title and notifies the listener before the dialog
        // is built.
        if(apkUpdateInfo != null && apkUpdateInfo.isUpdate) {
            title += "(Forcible)";
            if(null != updateListener) {
                updateListener.onForcedUpdate();
            }
        }

        // 显示对话框
        if (dialog != null) {
            // Closes the loading dialog, if any, even on the path below that returns without
            // showing anything.
            dialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.alert_dialog_findnewversion_layout, null);
        TextView textView2 = (TextView) v.findViewById(R.id.textView2);
        textView2.setText(title);
        Button btnLater = (Button) v.findViewById(R.id.btn_update_later);
        // The later button starts visible and is hidden below only for a forced update found by an
        // automatic check.
        btnLater.setVisibility(View.VISIBLE);
        Button btnNow = (Button) v.findViewById(R.id.btn_update_now);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 非强制更新
        if(!apkUpdateInfo.isUpdate) {
            // 非手动检查
            if (!showDialogs) {
                // An optional update found by an automatic check (showDialogs false) shows
                // nothing; only a manual check offers it.
                return;
            }
        }
        // 强制更新
        else {
            // 非手动检查时隐藏"稍后"按钮
            if(!showDialogs) {
                // For a forced update found automatically, only the update-now button remains, so
                // the user cannot defer it.
                btnLater.setVisibility(View.GONE);
            }
        }

        // 显示对话框
        dialog = builder.create();
        dialog.setView(v, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Swallows back and search key presses while the dialog is open.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }

        });
        dialog.show();

        // 设置按钮的点击事件
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_update_later:
                        // Later records the check time, then closes the dialog.
                        saveCheckTime();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    case R.id.btn_update_now:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Update-now also records the time, then opens the download dialog; the
                        // download itself waits for a tap in that dialog.
                        saveCheckTime();
                        showDownloadDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        btnLater.setOnClickListener(clickListener);
        btnNow.setOnClickListener(clickListener);
    }

    /**
     * 退出应用
     */
    private void exitApp() {
        // Setting the flag makes a running downloadTask leave its loop after the current read,
        // without posting the install message. The app's activities are then finished and the
        // process ends.
        downloadCancelled = true;
        apkUpdateInfo = null;
        App.finishAllActivities();
        System.exit(0);
    }

    /**
     * 下载标志
     */
    private boolean downloadCancelled = false;
    /**
     * 进度条
     */
    ProgressBar progressBar = null;
    /**
     * 下载进度
     */
    private int downloadProgress = 3;

    /**
     * 显示下载进度对话框
     */
    private void showDownloadDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.progress, null);
        // Kept in a field so the handler's progress message can update it; it stays null until
        // this method runs.
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        final Button cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both starts and cancels. While its label equals the update string, a
                // tap switches the label to cancel and checks the network; otherwise a tap exits
                // the whole app through exitApp.
                if (cancelButton.getText().toString().equals(context.getString(R.string.string_apk_update))) {
                    cancelButton.setText(context.getString(R.string.cancel));
                    // getNetworkType returns 0x03 for mobile data and 0x04 for Wi-Fi. Mobile asks
                    // the user to confirm first; with no connection the label reverts so the tap
                    // can be tried again.
                    switch (getNetworkType()) {
                        // MOBILE
                        case 0x03:
                            showNetworkWarningDialog();
                            break;
                        // WIFI
                        case 0x04:
                            startDownload();
                            break;
                        default:
                            cancelButton.setText(context.getString(R.string.string_apk_update));
                            break;
                    }
                } else {
                    exitApp();
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A local variable, not the shared dialog field, so other handlers' dismiss calls leave it
        // open; nothing in this class dismisses it.
        AlertDialog downloadDialog = builder.create();
        downloadDialog.setView(v, 0, 0, 0, 0);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);
        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the search key is swallowed; back is already blocked by
                // setCancelable(false).
                if(keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        downloadDialog.show();

    }

    /**
     * 显示网络提示信息
     */
    private void showNetworkWarningDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Reuses the update dialog layout, relabelling its buttons as no and yes and its text as a
        // mobile-network warning.
        View v = inflater.inflate(R.layout.alert_dialog_findnewversion_layout, null);

        Button btnLater = (Button) v.findViewById(R.id.btn_update_later);
        Button btnNow = (Button) v.findViewById(R.id.btn_update_now);
        TextView textView2 = (TextView) v.findViewById(R.id.textView2);
        btnLater.setText(context.getString(R.string.string_no));
        btnNow.setText(context.getString(R.string.string_yes));
        textView2.setText(context.getString(R.string.string_3G_network));
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_update_later:
                        if (dialog != null)
                            dialog.dismiss();
                        // Declining on mobile data exits the app only for a forced update; for an
                        // optional one only this warning closes.
                        if (apkUpdateInfo != null && apkUpdateInfo.isUpdate) {
                            apkUpdateInfo = null;
                            App.finishAllActivities();
                            System.exit(0);
                        }
                        break;
                    case R.id.btn_update_now:
                        if (dialog != null)
                            dialog.dismiss();
                        startDownload();
                        break;
                    default:
                        break;
                }

            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Stored in the shared field, so the click handlers above dismiss this warning rather than
        // the download dialog.
        dialog = builder.create();
        dialog.setView(v, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        btnLater.setOnClickListener(l);
        btnNow.setOnClickListener(l);

    }

    /**
     * 安装应用
     */
    private void installApk() {
        // 显示指导
        SettingManager.getInstance().setIsGuideShowFlag(true);

        // Relies on the saveName set in handleUpdateInfo; if no file exists there, the method
        // returns without any message.
        File apkfile = new File(this.apkUpdateInfo.saveName);
        if (!apkfile.exists()) {
            return;
        }
        // 安装包必须与当前应用使用相同的签名
        if (!hasSameSignatures(apkfile)) {
            // A package whose signatures differ, or cannot be read, is logged and deleted, and the
            // installer is not launched.
            Mylog.e(logTag, "apk signature mismatch:" + apkfile.getAbsolutePath());
            apkfile.delete();
            return;
        }
        Intent i;
        // 判断是否是AndroidN及以上
        if (Build.VERSION.SDK_INT>=24) {
            // 通过FileProvider获取文件的Uri
            Uri apkUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileprovider", apkfile);
            i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 添加Uri读取权限
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 设置intent的data和type属性
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");

        } else {

            i = new Intent(Intent.ACTION_VIEW);
            // Older versions accept the plain file Uri.
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
        // Kills this process right after handing the file to the installer activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 检查安装包的签名是否与当前应用一致
     * @param apkfile 安装包
     * @return 一致返回true
     */
    private boolean hasSameSignatures(File apkfile) {
        try {
            PackageManager pm = context.getPackageManager();
            // Reads the signatures from the archive file and from the installed copy of this
            // package.
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Any missing signature data counts as a mismatch, so an archive without signatures is
            // never installed this way.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            // Compared as sets, so order and duplicates do not matter: archive {A} against
            // installed {A} passes, {A, B} against {A} fails.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // Raised only if this app's own package cannot be found; treated as a mismatch.
            return false;
        }
    }

    /**
     * 下载任务
     */

    private Runnable downloadTask = new Runnable() {
        // Runs on downloadThread. It reads the apkUpdateInfo field set by the handler and writes
        // to its saveName.
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(apkUpdateInfo.apkUrl);
                int count;
                // Reset at each start, so an earlier cancel does not stop a new download.
                downloadCancelled = false;
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // The body size in bytes from the response headers; it is the denominator for the
                // progress percentage.
                int length = conn.getContentLength();
                is = conn.getInputStream();

                File file = new File(StoragePaths.ROOT_DIR);
                // Creates ROOT_DIR if needed, because saveName points directly into it.
                if (!file.exists()) {
                    file.mkdirs();
                }
                String apkFile = apkUpdateInfo.saveName;
                File ApkFile = new File(apkFile);
                fos = new FileOutputStream(ApkFile);

                // 上一次通知的进度
                int progress = 0;
                byte buf[] = new byte[1024];
                int total = 0;
                do {
                    count = is.read(buf);
                    total += count;
                    Mylog.e("tt", "" + total);
                    // Percent done; for example, 51200 of 1024000 bytes gives 5.
                    downloadProgress = (int) (((float) total / length) * 100);

                    // A message is posted only when the whole percentage changes, so the UI thread
                    // gets about one update per percent instead of one per 1 KB read.
                    if (downloadProgress != progress) {
                        handler.sendEmptyMessage(0x02);
                        progress = downloadProgress;
                    }

                    // A non-positive count marks the end of the stream: the loop breaks and posts
                    // 0x03, which makes the handler call installApk.
                    if (count > 0) {
                        fos.write(buf, 0, count);
                    } else {
                        handler.sendEmptyMessage(0x03);
                        break;
                    }
                } while (!downloadCancelled);
                // Closed here and again in finally; closing an already closed stream has no
                // further effect.
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                // A malformed URL is only logged; no message is posted to the handler.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Connection, read or write failures post msgAddressError, which dismisses the
                // shared dialog and shows a toast.
                handler.sendEmptyMessage(msgAddressError);
            } finally {
                // Runs on every path, so the streams and the connection are released even after an
                // exception.
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    };

    /**
     * 关闭流,忽略异常
     * @param c 需要关闭的对象
     */
    private static void closeQuietly(Closeable c) {
        // Accepts null, so it can be called for streams that were never opened.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 消息处理句柄
     */
    private Handler handler = new Handler() {
        // Created with the no-argument constructor while the checker is constructed, so it is
        // bound to the creating thread's Looper. All dialog work runs there, including the sleeps
        // in the show methods.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    // Fills the apkUpdateInfo field that downloadTask, installApk and the button
                    // handlers read later.
                    apkUpdateInfo = (ApkUpdateInfo) msg.obj;
                    showUpdateDialog(apkUpdateInfo);
                    break;
                case 0x02:
                    if (progressBar != null) {
                        progressBar.setProgress(downloadProgress);
                    }
                    break;
                case 0x03:
                    installApk();
                    break;
                // 当前已经是最新版本
                case msgLatestVersion:
                    showLatestVersionDialog();
                    break;
                // 没有检测到新版本
                case msgNoVersion:
                    showNoVersionDialog();
                    break;
                // HTTP返回的消息代码
                case msgServerError:
                    String sErrorCode = (String) msg.obj;
                    String sErrorInfo = "";
                    int iErrorCode = -1;
                    // An empty or null code stays -1 and takes the generic branch. A non-empty
                    // code is expected to be numeric, because Integer.parseInt throws
                    // NumberFormatException otherwise.
                    if (sErrorCode != null && sErrorCode.length() > 0) {
                        iErrorCode = Integer.parseInt(sErrorCode);
                    }
                    // 找不到可以使用升级版本
                    if (30001 == iErrorCode) {
                        sErrorInfo = context.getString(R.string.string_there_is_no_version);
                    } else {
                        sErrorInfo = "none";
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // For example, code 30001 gives the no-version text followed by (30001), and
                    // code 500 gives none(500).
                    sErrorInfo += "(" + sErrorCode + ")";
                    Mylog.e(logTag, sErrorInfo);
                    MyToastUtil.getInstance().showToastOnCenter(sErrorInfo);
                    break;
                case msgAddressError:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    MyToastUtil.getInstance().showFalseCustomToastOnCenter(context.getString(R.string.string_cant_find_loading_addr));
                    break;
                case msgDismissLoading:
                    // No action is taken for this message.
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 开始下载
     */
    private void startDownload() {
        // Runs downloadTask on a new thread, so the network reads do not block the handler's
        // thread.
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    /**
     * 保存检查时间
     */
    private void saveCheckTime() {
        // Stores the current epoch milliseconds under checkVersionTime in the default preferences.
        // commit writes synchronously, and its result is ignored.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong("checkVersionTime", System.currentTimeMillis());
        edit.commit();
    }

    /**
     * 获取网络类型
     * @return 返回int 网络类型
     */
    public int getNetworkType() {
        // Decides by the active network's type name: WIFI gives 0x04, MOBILE gives 0x03, and
        // anything else, including no connected network, gives 0.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String name = networkInfo.getTypeName();
            if (name.equalsIgnoreCase("WIFI")) {
                return 0x04;
            } else if (name.equalsIgnoreCase("MOBILE")) {
                // 返回mobile
                return 0x03;
            }
        }
        return 0;
    }

    /**
     * APP检查更新后的消息监听接口
     */
    public interface UpdateListener {
        /**
         * 强制更新消息
         */
        void onForcedUpdate();
    }
}
