package com.pelvovik.utils;

import com.pelvovik.model.RunnablePriority;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The editor's background jobs (thumbnails and the like), run by priority: a higher priority
 * first, of equal priority the earlier time. cancelAll drops the jobs still waiting.
 */
public class EditThreadPoolUtils {

    private static final int THREADS = Math.max(2, Runtime.getRuntime().availableProcessors() / 2);

    private static EditThreadPoolUtils instance;

    private ThreadPoolExecutor executor;

    public static synchronized EditThreadPoolUtils getInstance() {
        if (instance == null) {
            instance = new EditThreadPoolUtils();
        }
        return instance;
    }

    /**
     * Creates the pool unless it is running.
     */
    public synchronized void init() {
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<>());
        }
    }

    public void start() {
        init();
    }

    public synchronized void execute(RunnablePriority job) {
        init();
        executor.execute(job);
    }

    public synchronized void cancelAll() {
        if (executor != null) {
            executor.getQueue().clear();
        }
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public void release() {
        shutdown();
    }
}
