/*
 * Wraps a ThreadPoolExecutor that has a bounded queue, named threads and a rejection handler that
 * only logs, and adds teardown that wakes ExtRunnable tasks still in the queue. getCompletedCount
 * lets the caller find out when all submitted tasks have finished.
 */
package com.pelvovik.demo.textToSpeech.vm;

import com.alvaza.base.lib.utils.LogUtil;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {
    public ThreadPoolExecutor executor;
    public BlockingQueue workQueue;
    /**
     * Threads beyond coreNum, which the executor adds only when the queue is full.
     */
    public final int poolSize = 2;
    public AtomicInteger threadCounter = new AtomicInteger();
    public ThreadFactory threadFactory = (Runnable r) -> {
        return new Thread(r, "VE thread pool-" + threadCounter.getAndIncrement());
    };
    /**
     * A rejected task is only logged, so it never runs and never counts as completed.
     */
    public RejectedExecutionHandler rejectHandler = (Runnable r, ThreadPoolExecutor executor) -> {
        LogUtil.w("ThreadPool", " rejectedExecution:there are too many runnable waiting for it," + "current:" + r);
    };

    public ThreadPool(int coreNum, int queueNum) {
        workQueue = new ArrayBlockingQueue(queueNum);
        executor = new ThreadPoolExecutor(coreNum, coreNum + poolSize, 2, TimeUnit.SECONDS, workQueue, threadFactory, rejectHandler);
    }

    public void cancelAll() {
        if (executor != null) {
            // shutdownNow interrupts running workers, which ends an ExtRunnable's await, and
            // returns the queued tasks, which are cancelled here so their pending retry messages
            // are removed.
            List<Runnable> list = executor.shutdownNow();
            if (list != null) {
                for (int i = 0, size = list.size(); i < size; i++) {
                    Runnable runnable = list.get(i);
                    if (runnable instanceof ExtRunnable) {
                        ExtRunnable item = (ExtRunnable) runnable;
                        item.cancel();
                    }
                }
            }
            executor = null;
        }
    }

    public void submit(Runnable runnable) {
        executor.execute(runnable);
    }

    public long getCompletedCount() {
        return executor.getCompletedTaskCount();
    }

    public void release() {
        if (executor != null) {
            // Queued tasks returned here are not cancelled, unlike in cancelAll.
            executor.shutdownNow();
            executor = null;
        }
        threadFactory = null;
        threadCounter = null;
        if (workQueue != null) {
            workQueue.clear();
            workQueue = null;
        }
    }
}
