/*
 * Runs work for a given time through a single runAtTime callback.
 */
package com.pelvovik.listener;

public interface OnPriorityTimeRun {
    void runAtTime(int time);
}
