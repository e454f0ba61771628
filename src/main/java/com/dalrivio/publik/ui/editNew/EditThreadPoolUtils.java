/*
 * Process-wide executor reached through getInstance, whose work queue is a PriorityBlockingQueue,
 * so submitted Runnables must be Comparable and start in their compareTo order. shutdown sets
 * stopped and clears and drops both the queue and the executor. After that, execute ignores tasks
 * until initExecutor is called, which clears stopped and rebuilds both. clearQueue drops waiting
 * tasks without touching running ones.
 */
package com.dalrivio.publik.ui.editNew;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EditThreadPoolUtils {
    public BlockingQueue queue = new PriorityBlockingQueue();
    public ThreadPoolExecutor executor;
    public boolean stopped;

    public static volatile EditThreadPoolUtils instance;

    public EditThreadPoolUtils() {
        initExecutor();
    }

    public static EditThreadPoolUtils getInstance() {
        if (null == instance) {
            synchronized (EditThreadPoolUtils.class) {
                if (null == instance) {
                    instance = new EditThreadPoolUtils();
                }
            }
        }
        return instance;
    }

    public void clearQueue() {
        if (queue != null) {
            queue.clear();
        }
    }

    public void execute(Runnable runnable) {
        if (stopped) {//已关闭后不再接受新任务
            return;
        }
        initExecutor();
        executor.execute(runnable);
    }

    public void initExecutor() {
        stopped = false;
        if (null == queue)
            queue = new PriorityBlockingQueue();
        if (null == executor) {
            // The queue is unbounded, so a task is never refused by the queue, and the pool keeps
            // a single thread rather than growing toward 3.
            executor = new ThreadPoolExecutor(1, 3,
                    20, TimeUnit.SECONDS, queue,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    public void shutdown() {
        stopped = true;
        if (null != queue) {
            // The queue is cleared before shutdownNow, which then interrupts the task still
            // running.
            queue.clear();
            queue = null;
        }
        if (null != executor) {
            executor.shutdownNow();
            executor = null;
        }

    }

    /**
     * Returns 0 after shutdown, because the queue is null then.
     */
    public int getQueueSize() {
        int size = 0;
        if (null != queue) {
            size = queue.size();
        }
        return size;
    }
}
