package com.pelvovik.listener;

/**
 * A job for a priority queue (see com.pelvovik.model.RunnablePriority).
 */
public interface OnPriorityRun extends Runnable {
}
