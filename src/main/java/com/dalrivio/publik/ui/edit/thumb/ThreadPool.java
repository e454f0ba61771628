/*
 * Lazily created single-thread executor whose queue is a PriorityBlockingQueue, so queued
 * Runnables must be Comparable, such as RunnablePriority, and run in their compareTo order.
 * shutdown drops the executor with shutdownNow, and the next execute builds a fresh one. All
 * methods are synchronized, so creating, submitting and shutting down cannot interleave.
 */
package com.dalrivio.publik.ui.edit.thumb;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ThreadPool {

    public int corePoolSize = 1;
    public int maximumPoolSize = 1;
    public int keepAliveSeconds = 30;
    public ExecutorService executor;

    public ThreadPool() {
        ensureExecutor();
    }

    public synchronized void execute(Runnable runnable) {
        ensureExecutor();
        executor.execute(runnable);
    }

    public final synchronized void ensureExecutor() {
        if (null == executor) {
            // The queue is unbounded, so tasks wait in it rather than being rejected while the
            // single thread is busy.
            executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                    keepAliveSeconds, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    public synchronized void shutdown() {
        if (null != executor) {
            // shutdownNow interrupts the running task and discards the queued ones.
            executor.shutdownNow();
            executor = null;
        }
    }

}
