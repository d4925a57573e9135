/*
 * Lazily creates one ScanExecutor and exposes a fixed-size thread pool for scan work. The pool
 * hands each task straight to a thread through a SynchronousQueue. When every thread is busy, the
 * DiscardPolicy drops the task silently, so submitting never blocks and extra work is skipped
 * rather than queued. The pools and queues are static and are built when the class loads, before
 * getInstance is first called.
 */
package com.priberio.decode.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 启动单例模式的线程池
 */
public class ScanExecutor {
    private static ScanExecutor instance;

    /**
     * CPU核心数
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Between 2 and 4 threads: one fewer than the CPU count, clamped, so 8 cores give min(7, 4) =
     * 4 and 2 cores give max(2, 1) = 2.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    private static final int maxPoolSize = corePoolSize;

    /**
     * 线程工厂，通过线程工厂来给每个线程设置名称和线程组
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            SecurityManager s = System.getSecurityManager();
            ThreadGroup group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // Each new pool thread takes the next number from the atomic counter, so threads
            // created at the same time never share a name.
            return new Thread(group, r, "Thread count #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * 同步队列，不缓存任务，没有空闲线程时任务交给拒绝策略处理
     */
    private static final BlockingQueue<Runnable> workQueue = new SynchronousQueue<>();
    private static final BlockingQueue<Runnable> singleWorkQueue = new SynchronousQueue<>();
    /**
     * 通过这个参数，来拒绝任务策略
     */
    private static final RejectedExecutionHandler rejectHandler = new ThreadPoolExecutor.DiscardPolicy();

    /**
     * 自定义线程池
     */
    private static final ExecutorService poolExecutor = new ThreadPoolExecutor(
            corePoolSize,
            maxPoolSize,
            0L, TimeUnit.MILLISECONDS,
            workQueue,
            threadFactory,
            rejectHandler
    );

    /**
     * 自定义线程池
     */
    private static final ExecutorService singleExecutor = new ThreadPoolExecutor(
            1,
            1,
            0L, TimeUnit.MILLISECONDS,
            singleWorkQueue,
            rejectHandler
    );

    static {
        ((ThreadPoolExecutor) poolExecutor).allowCoreThreadTimeOut(false);
        ((ThreadPoolExecutor) singleExecutor).allowCoreThreadTimeOut(false);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ScanExecutor getInstance() {
        if (instance == null) {
            instance = new ScanExecutor();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return poolExecutor;
    }
}
