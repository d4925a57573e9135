/*
 * Runs a subclass's doInBackground on a worker thread and hands its result to onResult on the main
 * thread. onResult does nothing unless a subclass overrides it.
 */
package com.priberio.qccheck.db;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncLoader<T> {
    /**
     * One thread is shared by every loader, so loads run one at a time in the order start was
     * called.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final void start()
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = doInBackground();
                postResult(result);
            }
        });
    }
    protected abstract T doInBackground();

    private void postResult(final T result)
    {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResult(result);
            }
        });

    }
    public void onResult(T result)
    {

    }
}
