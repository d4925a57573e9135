/*
 * Helpers for deleting files and directory trees, for a one-time storage cleanup, and for asking
 * the media scanner to refresh external storage. initStorage runs on a background AsyncTask. It
 * checks for a marker file, and only when the marker is missing does it delete three directories
 * through deletePath and create the marker. After the task it calls refreshMediaStore on the main
 * thread.
 */
package com.priberio.decode.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.priberio.decode.config.AppConfig;
import com.priberio.decode.config.CameraState;
import com.priberio.lib.StoragePaths;
import com.priberio.lib.utils.log.LogUtils;

import java.io.File;
import java.io.IOException;

public class FileHelper {
    private static final String TAG = "d";
    private static FileHelper instance = null;
    public static FileHelper getInstance() {
        // Lazily creates the shared instance on first call.
        if (instance == null) instance = new FileHelper();
        return instance;
    }
    // 删除文件
    public boolean deleteFile(String filePath) {
        // Returns false when the path is missing or is a directory, as well as when deletion
        // fails.
        boolean flag = false;
        File file = new File(filePath);
        // 路径为文件且存在则进行删除
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    // 删除文件夹, 同时删除子文件夹下的所有文件
    public boolean deleteDirectory(String dir) {
        // Stays true for an empty directory, so an empty directory is simply deleted.
        boolean flag = true;
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator))
            dir = dir + File.separator;
        File dirFile = new File(dir);
        // 判断dir 是不是文件夹，不是则直接跳过
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            // A missing path or a plain file yields false without deleting anything.
            return false;
        }
        // 获取文件夹下所有文件
        File[] files = dirFile.listFiles();
        // listFiles returns null on an I/O error, and that case is treated like an empty
        // directory.
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // 删除子文件
                    flag = deleteFile(files[i].getAbsolutePath());
                    // 如果删除失败，则退出循环
                    if (!flag) break;
                } else {
                    // 删除子文件夹
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag) break;
                }
            }
        }
        // On the first child failure the loop stops and the directory itself is kept, so a partial
        // tree may remain.
        if (!flag) return false;
        // 删除当前文件夹
        return dirFile.delete();
    }

    // 删除文件或文件夹
    public  boolean deletePath(String path)
    {
        // 判断路径是否存在
        File file = new File(path);
        // deleteFile and deleteDirectory both repeat their own existence checks after this one.
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            // 如果为文件，则直接删除文件
            return deleteFile(path);
        } else {
            // 为文件夹，删除文件夹以及其下所有文件
            return deleteDirectory(path);
        }
    }
    public void initStorage(final Context context) {
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {

                // The marker under the external root records that the cleanup already ran, so the
                // deletions happen only while it is absent.
                String tooPath= StoragePaths.externalRoot+File.separator+"A1StXH";
                File marker=new File(tooPath);
                if(marker.exists()) {
                    LogUtils.log(TAG,"too");
                }
                else {
                    // Each deletePath result is ignored, so a failed delete does not stop the
                    // other deletions or the creation of the marker.
                    deletePath(CameraState.camera2Dir);
                    deletePath(AppConfig.sdkDir);
                    deletePath(StoragePaths.appDir);
                    try {
                        // If creating the marker fails, only a stack trace is printed, and the
                        // next call runs the cleanup again.
                        marker.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Runs once the deletions have finished.
                refreshMediaStore(context);
            }
        }.execute("");
    }

    public void refreshMediaStore(Context context) {
        // From API 19 on, the MediaScannerConnection.scanFile path is used for the external
        // storage root.
        if (Build.VERSION.SDK_INT >= 19) {
            MediaScannerConnection.scanFile(context,
                    new String[]{Environment.getExternalStorageDirectory().toString()}, null, null);
        } else {
            // Below API 19, a media-mounted broadcast for the storage root makes the scanner
            // rescan.
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

}
