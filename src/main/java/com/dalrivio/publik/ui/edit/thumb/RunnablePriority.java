/*
 * Wraps an OnPriorityRun task with a priority that is recomputed from how far its player time lies
 * from a shared static player position, so a priority queue hands out tasks near the current
 * position first. compareTo recomputes both priorities on every call and orders higher priority
 * first, then smaller timeInVirtualThumbVideo first. setPlayerProgress must be called as playback
 * moves for the ordering to follow it.
 */
package com.dalrivio.publik.ui.edit.thumb;

import com.pelvovik.listener.OnPriorityRun;

public class RunnablePriority implements Runnable, Comparable<RunnablePriority> {

    public OnPriorityRun task;

    public int priority;
    public int timeInVirtualThumbVideo;

    public int timeInPlayer;
    /**
     * Shared by every instance, so one update changes the priority of all queued tasks at their
     * next comparison.
     */
    public static int playerProgress = 0;

    /**
     * The two thresholds are compared with the distance between playerProgress and timeInPlayer,
     * so they are in the same units as those values.
     */
    public final float nearThreshold = 20 * 1000;
    public final float farThreshold = 60 * 1000;
    public final int midPriority = 2;
    public final int priorityRange = 8;
    public int order = 0;

    public RunnablePriority(int timeInVirtualThumbVideo,
                            int order, OnPriorityRun task, int timeInPlayer) {
        this.task = task;
        this.timeInVirtualThumbVideo = timeInVirtualThumbVideo;
        this.order = order;
        this.timeInPlayer = timeInPlayer;
    }

    public static void setPlayerProgress(int mPlayerProgress) {
        RunnablePriority.playerProgress = mPlayerProgress;
    }

    @Override
    public int compareTo(RunnablePriority another) {

        int priority = this.refreshPriority();
        int ap = another.refreshPriority();
        if (priority < ap) {
            // Returning 1 when this priority is lower puts higher priorities at the head of an
            // ascending priority queue.
            return 1;
        } else if (priority > ap) {
            return -1;
        } else {
            if (this.timeInVirtualThumbVideo > another.timeInVirtualThumbVideo) {
                return 1;
            } else if (this.timeInVirtualThumbVideo < another.timeInVirtualThumbVideo) {
                return -1;
            }
            return 0;
        }
    }

    public final int refreshPriority() {
        this.priority = computePriority();
        return this.priority;
    }

    public final int computePriority() {
        // A timeInPlayer of 0 skips distance scoring and gets the lowest priority, 1.
        if (timeInPlayer != 0) {
            float deltaT = Math.abs(playerProgress - timeInPlayer);
            if (deltaT < nearThreshold) {
                float ratio = deltaT / nearThreshold;
                // Example: deltaT 5000 gives a ratio of 0.25 and 2 + 8 - 2 = 8. deltaT 0 gives 10,
                // and values just under 20000 approach 2.
                return (int) (midPriority + priorityRange - ratio * priorityRange);
            } else if (deltaT < farThreshold) {
                // Between the near and far thresholds the priority is a flat 2, and beyond the far
                // threshold it drops to 1.
                return midPriority;
            }
        }

        return 1;
    }

    public void run() {
        if (null != this.task)
            task.run();
    }

    @Override
    public String toString() {
        return "RunnablePriority{" +
                "mPriority=" + priority +
                ", mTimeInVirtualThumbVideo=" + timeInVirtualThumbVideo +
                ", nTimeInPlayer=" + timeInPlayer +
                ", mPlayerProgress=" + playerProgress +
                '}';
    }
}
