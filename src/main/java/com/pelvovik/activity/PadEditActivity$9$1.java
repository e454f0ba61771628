/*
 * Runs as a priority task that re-maps timeline data after a scene change, locked on this task
 * object. It reads the current scene's bounds and the enclosing PadEditActivity$9 fields
 * sceneStartTime and offsetInScene. It then calls applyTimeline, refreshes the UI through message
 * 28 and rebuilds the preview. Finally it queues a draft save and a seek on the UI thread.
 */
package com.pelvovik.activity;

import com.pelvovik.listener.OnPriorityRun;

class PadEditActivity$9$1 implements OnPriorityRun {
    public final PadEditActivity$9 this$1;
    public final int val$start;
    public final int val$end;

    public PadEditActivity$9$1(PadEditActivity$9 outer, int start, int end) {
        this.this$1 = outer;
        this.val$start = start;
        this.val$end = end;
    }

    @Override
    public void run() {
        synchronized (this) {
            PadEditActivity activity = this$1.this$0;
            int[] sceneBound = PadEditActivity.getSceneBounds(activity, PadEditActivity.getCurrentSceneIndex(activity));
            // The stored position is 50 past the scene start plus the captured offset. For
            // example, bounds [4000, 7000] with offset 200 give 4250, and the queued UI task seeks
            // there.
            PadEditActivity.setExportProgress(activity, sceneBound[0] + 50 + this$1.offsetInScene);
            int newSceneDuration = sceneBound[1] - sceneBound[0];
            int sceneStartTime = this$1.sceneStartTime;
            // The comparison of val$start with val$end picks one of two argument sets for
            // applyTimeline, which differ in the target range and in the sign of the duration
            // passed last.
            if (val$start < val$end) {
                PadEditActivity.getEditDataHandler(activity).applyTimeline(sceneStartTime, newSceneDuration + sceneStartTime, sceneBound[0] - sceneStartTime, sceneBound[0], this$1.sceneStartTime, newSceneDuration);
            } else {
                PadEditActivity.getEditDataHandler(activity).applyTimeline(sceneStartTime, sceneStartTime + newSceneDuration, sceneBound[0] - sceneStartTime, sceneStartTime + newSceneDuration, sceneBound[1], -newSceneDuration);
            }
            PadEditActivity.getUiHandler(activity).removeMessages(28);
            PadEditActivity.getUiHandler(activity).sendEmptyMessage(28);
            activity.rebuildPreview(false, false);
            // These two steps are queued for the UI thread, so they can run after this
            // synchronized block has released its lock.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    this$1.onSaveDraft(1);
                    PadEditActivity.seekTo(this$1.this$0, PadEditActivity.getExportProgress(this$1.this$0));
                }
            });
        }
    }
}
