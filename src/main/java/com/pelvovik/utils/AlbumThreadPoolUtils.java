/*
 * Lazily creates one shared executor and runs submitted tasks on it until destroy is called.
 * getInstance uses double-checked locking on a volatile field, and execute builds the executor on
 * first use. destroy drops queued tasks, interrupts running ones and forgets the singleton, so the
 * next getInstance starts fresh.
 */
package com.pelvovik.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 相册线程池工具类
 */

public class AlbumThreadPoolUtils {

    public static volatile AlbumThreadPoolUtils instance = null;

    // 核心线程数
    public int corePoolSize = 1;
    // 最大线程数
    public int maximumPoolSize = 3;
    // 线程池中超过 corePoolSize 数目的空闲线程最大存活时间；可以allowCoreThreadTimeOut(true) 使得核心线程有效时间
    public int keepAliveSeconds = 20;
    // 阻塞队列(最大容量10)
    public BlockingQueue workQueue = new ArrayBlockingQueue<Runnable>(10);
    // 线程池
    public ThreadPoolExecutor executor;

    public boolean stopped;

    public static AlbumThreadPoolUtils getInstance() {
        if (instance == null) {
            synchronized (AlbumThreadPoolUtils.class) {
                if (instance == null) {
                    instance = new AlbumThreadPoolUtils();
                }
            }
        }
        return instance;
    }

    public synchronized void execute(Runnable r) {
        if (stopped) { // 线程拒绝
            return;

        }
        init();
        // With 1 core thread and a 10-slot queue, extra threads start only when the queue is full.
        // Of 14 quick tasks, 1 runs, 10 wait and 2 get new threads, and the 14th evicts the oldest
        // waiting task.
        executor.execute(r);
    }

    public synchronized void init() {
        stopped = false;
        if (workQueue == null)
            workQueue = new ArrayBlockingQueue<Runnable>(10);
        if (executor == null) {
            executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                    keepAliveSeconds, TimeUnit.SECONDS,
                    workQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    public synchronized void destroy() {
        stopped = true;
        if (workQueue != null) {
            workQueue.clear();
            workQueue = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        instance = null;
    }

}
