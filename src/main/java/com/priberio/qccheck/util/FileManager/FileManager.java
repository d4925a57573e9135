/*
 * Singleton that uploads a local file over HTTP and downloads a remote file to disk. uploadFile
 * checks that the file exists, then posts it as a form file through SocketHttpRequester and trims
 * the reply to the path after the last "group1". It reports the outcome to the listener passed in;
 * only a missing file goes to the registered listeners through fireListener. downloadFile builds
 * one Netroid request queue and FileDownloader on its first call and reuses them. It shows
 * download progress on an optional ProgressBar and hides the bar on success.
 */
package com.priberio.qccheck.util.FileManager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.priberio.qccheck.util.log.Mylog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileManager {
    private final String TAG=FileManager.class.getSimpleName();

    public class Const {
        /** 请求网络时使用的UserAgent */
        public static final String USER_AGENT = "netroid.cn";

        /** 磁盘缓存目录名 */
        public static final String HTTP_DISK_CACHE_DIR_NAME = "netroid";

        /** 存储器内存缓存空间的最大值 */
        public static final int HTTP_MEMORY_CACHE_SIZE = 2 * 1024 * 1024;

        /** 存储器磁盘缓存空间的最大值 */
        public static final int HTTP_DISK_CACHE_SIZE = 50 * 1024 *1024;
    }

    public static final String UTF8 = "UTF-8";

    /**
     * Null until the first downloadFile call that gets past the null checks. After that it is
     * shared by every later download on the singleton.
     */
    private FileDownloader fileDownloader;





    // 静态的返回实例方法
    public static FileManager getInstance() {
        return FileManagerHolder.instance;
    }

    private FileManager() {
    }

    // 通过静态内部类实现懒加载
    private static class FileManagerHolder {
        /**
         * Runs when the holder class is first loaded, which is on the first getInstance call, so
         * JVM class initialisation creates the instance once.
         */
        public static FileManager instance = new FileManager();
    }
    /**
     * Result codes handed to listeners; 401 is also passed as a literal for a missing file.
     */
    public static  final int Fil_SUCCESS=200;
    public static  final int FILE_NO_FOUND=401;
    public static  final int FILE_SERVER_ERROR=501;


    /**
     * Registered listeners hear only of missing files; every other upload outcome goes to the
     * listener argument.
     */
    private ArrayList<FileListener>listeners=new ArrayList<>();

    public void addListener(FileListener listener){
        listeners.add(listener);
    }
    public void removeListener(FileListener listener){
        listeners.remove(listener);
    }
    /**
     * Listeners are called in the order they were added.
     */
    private void fireListener(int action,int code,String msg){
        for (FileListener listener:listeners){
            listener.onUpload(action,code,msg);
        }
    }

    /**
     * 上传图片到服务器
     * @param filePath
     */
    public void uploadFile(final int action,String filePath,FileListener listener){
        String infor="";
        File file =new File(filePath);
        if(!file.exists()){
            // The path is used as the message. The listener argument is not told.
            fireListener(action,401,filePath);
            return;
        }
        HashMap<String,String> param=new HashMap<>();
        // The file is wrapped with its own name, the literal "image" and a generic binary content
        // type.
        FormFile formFile=new FormFile(file.getName(),file,"image","application/octet-stream");
        try {
             String url="http://upload.example:8080/FileService/UploadFile";
            infor = SocketHttpRequester.httppost(url, param, formFile);
            if (infor!=null&&infor.length()>0) {
                // 截取 "group1/" 之后的文件路径
                String imgname = "group1";
                // Keeps what follows the last "group1" plus one separator character, e.g.
                // "x/group1/M00/a.jpg" gives "M00/a.jpg". If "group1" is absent, the response is
                // reported as a server error.
                if (infor.lastIndexOf(imgname) < 0) {
                    listener.onUpload(action, FILE_SERVER_ERROR, infor);
                    return;
                }
                // If "group1" ends the reply, the start index passes the length. For example,
                // "abc/group1" gives 4+6+1=11 > 10. The substring then throws, and the catch below
                // reports FILE_SERVER_ERROR with the untrimmed reply.
                infor=infor.substring(infor.lastIndexOf(imgname)+imgname.length()+1,infor.length());
                listener.onUpload(action, Fil_SUCCESS,infor);
            }else{
                // Reached when the reply is null or empty.
                listener.onUpload(action, FILE_SERVER_ERROR,infor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // infor is still "" if the post threw, or the full reply if only the trimming failed.
            listener.onUpload(action, FILE_SERVER_ERROR,infor);
        }

    }

    /**
     * 从服务器下载文件到本地路径
     * @param context
     * @param url 文件地址
     */
    public void downloadFile(Context context,String url,final String savePath,final ProgressBar pbar,final ImageView view){
        // The null check comes before any queue is built, so a null url or path starts nothing.
        if(null == url || null == savePath) {
            return;
        }

        // The network stack and queue are built and started once, then reused by later calls.
        if(fileDownloader == null) {
            // Uses the same user agent text as Const.USER_AGENT.
            BasicNetwork basicNetwork = new BasicNetwork(new HurlStack("netroid.cn",null),UTF8);

            // 构建RequestQueue
            RequestQueue queue = new RequestQueue(basicNetwork, 4,
                    new DiskCache(new File(context.getCacheDir(),Const.HTTP_DISK_CACHE_DIR_NAME),Const.HTTP_DISK_CACHE_SIZE));
            // 让核心启动
            queue.start();

            // A parallel count of 1 runs downloads one at a time, and later ones wait in turn.
            fileDownloader = new FileDownloader(queue, 1);
        }

        // The returned controller's status is read and discarded, so the caller cannot cancel the
        // download.
        fileDownloader.add(url, savePath, new Listener<Void>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(Void response) {
                if(pbar != null){
                    pbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(NetroidError error) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
                if(pbar != null){
                    // The multiplication is done on longs before dividing. For example, 512 of
                    // 2048 bytes gives 51200/2048 = 25 percent.
                    int press=(int)(downloadedSize*100/fileSize);
                    Mylog.e("tt","--------------------downloadSize:"+downloadedSize+"-------fileSize:"+fileSize+"------------press:"+press+"----------------");
                    pbar.setProgress(press);
                }
            }
        }).getStatus();
    }
}
