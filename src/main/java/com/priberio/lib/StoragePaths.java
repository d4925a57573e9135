/*
 * externalRoot is read from Environment once, when the class initializes, so later storage changes
 * are not reflected.
 */
package com.priberio.lib;

import android.os.Environment;

/**
 * 存储目录
 */
public class StoragePaths {
    public static final String externalRoot = Environment.getExternalStorageDirectory().getPath();
    /**
     * 应用目录，与 qccheck 的 StoragePaths.ROOT_DIR 相同
     */
    public static final String appDir = com.priberio.qccheck.config.StoragePaths.ROOT_DIR;
}
