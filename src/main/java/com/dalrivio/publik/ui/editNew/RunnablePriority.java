/*
 * Runnable with a fixed priority and a time, ordered so a PriorityBlockingQueue such as
 * EditThreadPoolUtils's starts higher priorities first and, among equal priorities, smaller times
 * first. When run, it prefers task and otherwise passes its time to timeListener. The constructor
 * does not set task, so task is used only when it is assigned directly to the public field.
 */
package com.dalrivio.publik.ui.editNew;

import com.pelvovik.listener.OnPriorityRun;

public class RunnablePriority implements Runnable, Comparable<RunnablePriority> {
    public final int priority;
    public OnPriorityRun task;
    public OnPriorityTimeRun timeListener;
    public int time;

    public RunnablePriority(int priority, int time, OnPriorityTimeRun timeListener) {
        this.priority = priority;
        this.timeListener = timeListener;
        this.time = time;
    }

    @Override
    public int compareTo(RunnablePriority another) {
        if (priority < another.priority) {
            return 1;
        } else if (priority > another.priority) {
            return -1;
        } else {

            if (time > another.time) {
                return 1;
            } else if (time < another.time) {
                return -1;
            }

            return 0;
        }
    }

    @Override
    public void run() {
        if (null != task) {
            task.run();
            // Returning here skips timeListener whenever a task is set.
            return;
        }
        if (null != timeListener)
            timeListener.onTime(time);
    }
}
