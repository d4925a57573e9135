package com.priberio.qccheck.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 文件读写工具
 */
public class FileUtils {

    /**
     * Writes text to the file at path, creating its folders first; append adds to the end of an
     * existing file. Returns false when the file cannot be written.
     */
    public static Boolean writeFile(String path, String text, boolean append) {
        FileWriter writer = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            writer = new FileWriter(file, append);
            writer.write(text);
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
