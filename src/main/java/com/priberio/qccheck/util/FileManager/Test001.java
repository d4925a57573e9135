/*
 * Command-line check that uploads a fixed local image with SocketHttpRequester.post and prints the
 * reply text after the last "fileId:". main checks the file exists, calls uploadFile and trims the
 * reply. uploadFile passes any exception on to main, which prints it and stops before the success
 * message.
 */
package com.priberio.qccheck.util.FileManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Test001 {
    public static void main(String args[]) {

        Test001 test = new Test001();
        String path = "F://test.jpg";
        File file = new File(path);
        if (!file.exists()) {
            System.out.println("文件不存在");
        } else {
            String info = null;

            try {
                // A failed upload returns here, so neither the trimmed info nor the success line
                // is printed.
                info = test.uploadFile(file);
            }catch(Exception e){
                e.printStackTrace();
                return;
            }
            // 截取 "fileId:" 之后的内容
            String imgname="fileId:";
            // If "fileId:" is absent, the start is 6, so the first six characters are dropped.
            info=info.substring(info.lastIndexOf(imgname)+imgname.length(),info.length());

            System.out.println(info);
            System.out.println("文件上传成功");
        }
    }
    /**
     * Any exception from the post is rethrown unchanged, and "upload end" prints only when the
     * post returns.
     */
    public String uploadFile(File file) {
        String retSrc = null;
        try {
            String actionUrl = "http://203.0.113.16:80/FileService/UploadFile";
            Map<String, String> textMap = new HashMap<String, String>();
            FormFile formfile = new FormFile(file.getName(), file, "image","application/octet-stream");
            // Calls post, not the httppost method that FileManager uses, with an empty text map.
            retSrc = SocketHttpRequester.post(actionUrl, textMap, formfile);
        } catch (Exception ex) {
            throw ex;
        }
        System.out.println("upload end");
        return retSrc;
    }
}
