// Stand-in for the Netroid HTTP library (com.duowan.mobile.netroid), which is not served: only the
// members FileManager calls, downloading for real over HttpURLConnection.
package com.duowan.mobile.netroid.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Semaphore;

/**
 * Downloads files through the queue's network, at most parallelTaskCount at a time. The body goes
 * to storeFilePath + ".tmp" and is renamed to storeFilePath when complete.
 */
public class FileDownloader {
    private final RequestQueue mRequestQueue;
    private final Semaphore mParallelTasks;
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
        mRequestQueue = queue;
        mParallelTasks = new Semaphore(parallelTaskCount);
    }

    /**
     * Queues the download of url into storeFilePath.
     */
    public DownloadController add(String url, String storeFilePath, Listener<Void> listener) {
        DownloadController controller = new DownloadController(url, storeFilePath, listener);
        mRequestQueue.execute(controller);
        return controller;
    }

    /**
     * Unlike Netroid's own download controller, this stub has no pause, resume or discard methods
     * and no paused status, so a download cannot be stopped once it is queued.
     */
    public class DownloadController implements Runnable {
        public static final int STATUS_WAITING = 0;
        public static final int STATUS_DOWNLOADING = 1;
        public static final int STATUS_SUCCESS = 3;
        public static final int STATUS_DISCARD = 4;

        private final String mUrl;
        private final String mStoreFilePath;
        private final Listener<Void> mListener;
        private volatile int mStatus = STATUS_WAITING;

        DownloadController(String url, String storeFilePath, Listener<Void> listener) {
            mUrl = url;
            mStoreFilePath = storeFilePath;
            mListener = listener;
        }

        public int getStatus() {
            return mStatus;
        }

        @Override
        public void run() {
            try {
                mParallelTasks.acquire();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            try {
                mStatus = STATUS_DOWNLOADING;
                deliver(new Runnable() {
                    public void run() {
                        mListener.onPreExecute();
                    }
                });
                download();
                mStatus = STATUS_SUCCESS;
                deliver(new Runnable() {
                    public void run() {
                        mListener.onSuccess(null);
                    }
                });
            } catch (final NetroidError error) {
                mStatus = STATUS_DISCARD;
                deliver(new Runnable() {
                    public void run() {
                        mListener.onError(error);
                    }
                });
            } finally {
                mParallelTasks.release();
                deliver(new Runnable() {
                    public void run() {
                        mListener.onFinish();
                    }
                });
            }
        }

        private void download() throws NetroidError {
            HttpURLConnection connection = mRequestQueue.getNetwork().performRequest(mUrl);
            File storeFile = new File(mStoreFilePath);
            File temporaryFile = new File(mStoreFilePath + ".tmp");
            try {
                File parent = storeFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                final long fileSize = connection.getContentLength();
                InputStream in = connection.getInputStream();
                // Opening the stream this way truncates any leftover .tmp file, so every download
                // in this stub restarts from byte zero, whereas Netroid's downloader resumes from
                // an existing temporary file with a Range request.
                FileOutputStream out = new FileOutputStream(temporaryFile);
                try {
                    byte[] buffer = new byte[8192];
                    long downloaded = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        downloaded += len;
                        final long downloadedSize = downloaded;
                        deliver(new Runnable() {
                            public void run() {
                                mListener.onProgressChange(fileSize, downloadedSize);
                            }
                        });
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (storeFile.exists()) {
                    storeFile.delete();
                }
                if (!temporaryFile.renameTo(storeFile)) {
                    throw new NetroidError("Can't rename the download temporary file to " + mStoreFilePath);
                }
            } catch (IOException e) {
                temporaryFile.delete();
                throw new NetroidError(e);
            } finally {
                connection.disconnect();
            }
        }

        private void deliver(Runnable callback) {
            mDelivery.post(callback);
        }
    }
}
