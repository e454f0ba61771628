package com.pelvovik.model;

import com.pelvovik.listener.OnPriorityTimeRun;

/**
 * A job for a priority queue: a higher priority runs first; of equal priority, the earlier time.
 */
public class RunnablePriority implements Runnable, Comparable<RunnablePriority> {
    public final int priority;
    public final int time;
    private final Runnable task;
    private final OnPriorityTimeRun timeTask;

    public RunnablePriority(int priority, Runnable task) {
        this.priority = priority;
        this.time = 0;
        this.task = task;
        this.timeTask = null;
    }

    /**
     * A job that is handed its time when it runs.
     */
    public RunnablePriority(int priority, int time, OnPriorityTimeRun task) {
        this.priority = priority;
        this.time = time;
        this.task = null;
        this.timeTask = task;
    }

    @Override
    public int compareTo(RunnablePriority another) {
        if (priority != another.priority) {
            return priority > another.priority ? -1 : 1;
        }
        return Integer.compare(time, another.time);
    }

    @Override
    public void run() {
        if (task != null) {
            task.run();
        } else if (timeTask != null) {
            timeTask.runAtTime(time);
        }
    }
}
