/*
 * Starts the camera so it saves a photo to a new file under StoragePaths.TEMP_DIR. The file's Uri
 * is kept in the static tmpuri, and the caller reads it when the result for requestCode arrives.
 * sdcardExist reports whether external storage is mounted.
 */
package com.priberio.qccheck.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.priberio.qccheck.config.StoragePaths;

import java.io.File;

public class MediaHelper {
    /** 最近一次拍照的保存位置，拍照返回后作为裁剪的输入 */
    public static Uri tmpuri = null;

    public static boolean sdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 打开相机拍照，照片存到 StoragePaths.TEMP_DIR
     */
    public static void takePhoto(Activity activity, int requestCode) {
        File dir = new File(StoragePaths.TEMP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp names the file, so each call makes a new one.
        File photo = new File(dir, System.currentTimeMillis() + ".jpg");
        // AndroidN及以上通过FileProvider获取文件的Uri
        if (Build.VERSION.SDK_INT >= 24) {
            tmpuri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".fileprovider", photo);
        } else {
            tmpuri = Uri.fromFile(photo);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
        // The camera app needs write permission on the content Uri to store the photo.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
