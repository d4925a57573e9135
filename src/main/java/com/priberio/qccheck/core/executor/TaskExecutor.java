/*
 * Supplies two shared executors: a single-threaded one that runs tasks one at a time in submission
 * order, and a fixed pool of poolSize threads. Both are built in the constructor of the instance
 * that getInstance creates on its first call.
 */
package com.priberio.qccheck.core.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static TaskExecutor instance;
    ExecutorService singleThreadExecutor;
    private final int poolSize = 8;
    ExecutorService fixedThreadPool;
    public TaskExecutor() {
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        fixedThreadPool = Executors.newFixedThreadPool(poolSize);
    }
    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * The executor is recreated only if the field has been set to null; otherwise each call
     * returns the same one.
     */
    public ExecutorService getSingleThreadExecutor() {
        if (singleThreadExecutor == null) {
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        return singleThreadExecutor;
    }

    public ExecutorService getFixedThreadPool() {
        if (fixedThreadPool == null) {
            fixedThreadPool = Executors.newFixedThreadPool(poolSize);
        }
        return fixedThreadPool;
    }
}
