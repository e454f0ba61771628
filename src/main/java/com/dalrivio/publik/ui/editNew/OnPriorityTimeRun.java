/*
 * Callback that receives a RunnablePriority's time when that task runs.
 */
package com.dalrivio.publik.ui.editNew;

public interface OnPriorityTimeRun {
    void onTime(int time);
}
