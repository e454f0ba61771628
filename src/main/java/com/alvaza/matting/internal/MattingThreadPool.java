/*
 * Holds one lazily created, process-wide executor for matting tasks, reached through the
 * synchronized instance() accessor.
 */
package com.alvaza.matting.internal;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MattingThreadPool {
    private final AtomicInteger threadCounter = new AtomicInteger();
    private static MattingThreadPool sInstance;
    private ThreadPoolExecutor executor;

    public static synchronized MattingThreadPool instance() {
        if (sInstance == null){
            sInstance = new MattingThreadPool();
        }
        return sInstance;
    }

    private MattingThreadPool() {
        // Two core threads grow to at most four only once the 100-slot queue is full, and threads
        // above the core count exit after one idle second. When the queue and all four threads are
        // busy, the oldest queued task is discarded to admit the new one.
        executor = new ThreadPoolExecutor( 2, 4,
                1, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(100),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // The shared counter gives each thread a unique number, starting at 0.
                        return new Thread(r, "VE matting thread pool-" + MattingThreadPool.this.threadCounter.getAndIncrement());
                    }
                },
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public void execute(Runnable command){
        executor.execute(command);
    }
}
