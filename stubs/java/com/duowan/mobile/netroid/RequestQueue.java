// Stand-in for the Netroid HTTP library (com.duowan.mobile.netroid), which is not served: only the
// members FileManager calls, downloading for real over HttpURLConnection.
package com.duowan.mobile.netroid;

import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a pool of threadPoolSize network threads once started; requests added before
 * start() wait for it.
 */
public class RequestQueue {
    private final BasicNetwork mNetwork;
    private final int mThreadPoolSize;
    private final DiskCache mCache;
    private ExecutorService mExecutor;
    private final List<Runnable> mWaiting = new ArrayList<Runnable>();

    public RequestQueue(BasicNetwork network, int threadPoolSize, DiskCache cache) {
        mNetwork = network;
        mThreadPoolSize = threadPoolSize;
        mCache = cache;
    }

    public synchronized void start() {
        if (mExecutor != null) {
            return;
        }
        mExecutor = Executors.newFixedThreadPool(mThreadPoolSize);
        for (Runnable request : mWaiting) {
            mExecutor.execute(request);
        }
        mWaiting.clear();
    }

    /** Runs the request on a network thread. */
    public synchronized void execute(Runnable request) {
        if (mExecutor == null) {
            mWaiting.add(request);
        } else {
            mExecutor.execute(request);
        }
    }

    public BasicNetwork getNetwork() {
        return mNetwork;
    }
}
