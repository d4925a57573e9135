/*
 * Reads and writes named files in the app's private internal storage through
 * Context.openFileOutput and openFileInput. The string methods convert to bytes and call the byte
 * methods. Failures are printed and come back as false or null instead of being thrown. clear,
 * delete and getFileDir act on the same private directory.
 */
package com.priberio.qccheck.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class InternalStorageUtil {
    /**
     * 要保存的内容是字符串时,可以用追加的方法,在内容的后面增加内容
     * 
     * @param context     环境
     * @param fileName    文件名
     * @param fileContent 文件内容
     * @return 保存成功返回true,失败返回false
     */
    public static boolean append(Context context, String fileName, String fileContent) {
        // getBytes uses the platform default charset, which is UTF-8 on Android and matches the
        // decoding in read.
        return writeBytes(context, fileName, fileContent.getBytes(), true);
    }

    /**
     * 当要保存的内容是字符串,用新的内容覆盖原来的内容
     */
    public static boolean write(Context context, String fileName, String fileContent) {
        return writeBytes(context, fileName, fileContent.getBytes(), false);
    }

    /**
     * @param context     环境
     * @param fileName    文件名
     * @param fileContent 文件内容
     * @return 保存成功返回true,失败返回false
     */
    public static boolean writeBytes(Context context, String fileName, byte[] fileContent) {
        // Overwrites the file; same as the four-argument form with isAppend false.
        return writeBytes(context, fileName, fileContent, false);
    }

    /**
     * @param context     环境
     * @param fileName    文件名
     * @param fileContent 文件内容
     * @param isAppend    是否追加
     * @return 保存成功返回true,失败返回false
     */
    public static boolean writeBytes(Context context, String fileName, byte[] fileContent, boolean isAppend) {
        // 标记文件存储是否成功，默认为假
        boolean flag = false;
        FileOutputStream fileOutputStream = null;
        try {
            if (isAppend) {
                // 追加方式
                fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE | Context.MODE_APPEND);
            } else {
                // 覆盖方式
                fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            }
            // 写数据
            fileOutputStream.write(fileContent);
            // Set only after write returns, so any exception from open or write leaves the result
            // false.
            flag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on both the success and the failure path; a
            // close failure does not change the returned flag.
            if (fileOutputStream != null) {
                // 关闭文件输出流
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * 读取文件字符串内容
     */
    public static String read(Context context, String fileName) {
        byte[] resultArray = readBytes(context, fileName);
        if (resultArray == null) {
            // A missing or unreadable file gives null, not an empty string.
            return null;
        }
        String result = null;
        try {
            result = new String(resultArray, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] readBytes(Context context, String fileName) {
        FileInputStream fileInputStream = null;
        byte[] resultArray = null;
        try {
            fileInputStream = context.openFileInput(fileName);
            // The buffer is sized from available() and filled by a single read call; for a 12-byte
            // file that is a 12-byte array read in one go.
            resultArray = new byte[fileInputStream.available()];
            fileInputStream.read(resultArray);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultArray;
    }

    /**
     * 清空此应用的文件
     */
    public static boolean clear(Context context) {
        boolean result = true;
        String[] fileNames = context.fileList();
        // With no files the loop does not run and the result stays true.
        for (String fileName : fileNames) {
            boolean deleteResult = context.deleteFile(fileName);
            // Keeps deleting after a failure; one undeletable file makes the whole result false.
            if (!deleteResult) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 删除文件
     */
    public static boolean delete(Context context, String fileName) {
        // Returns false when the file does not exist or cannot be deleted.
        return context.deleteFile(fileName);
    }

    /**
     * 获取文件存储的路径
     */
    public static String getFileDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
