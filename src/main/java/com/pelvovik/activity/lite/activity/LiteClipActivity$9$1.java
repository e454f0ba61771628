/*
 * Background task that completes a thumbnail drag-reorder. It reads the current scene's new time
 * range and shifts timed data by that scene's span, using the dragStartTime and dragOffset that
 * the drag listener recorded when the long press began. It then refreshes message 26 and the
 * preview, and finally saves the draft and seeks on the UI thread.
 */
package com.pelvovik.activity.lite.activity;

import com.pelvovik.listener.OnPriorityRun;
import com.pelvovik.utils.Utils;

class LiteClipActivity$9$1 implements OnPriorityRun {
        public final LiteClipActivity$9 this$1;
        public final int fromPosition;
        public final int toPosition;

        public LiteClipActivity$9$1(LiteClipActivity$9 listener, int fromPosition, int toPosition) {
            this.this$1 = listener;
            this.fromPosition = fromPosition;
            this.toPosition = toPosition;
        }

        private void afterSort() {
            this$1.onSaveDraft(1);
            LiteClipActivity activity = this$1.this$0;
            LiteClipActivity.seekAndScroll(activity, LiteClipActivity.getSeekTarget(activity));
        }

        @Override
        public void run() {
            synchronized (this) {
                LiteClipActivity activity = this$1.this$0;
                int index = LiteClipActivity.getCurrentIndex(activity);
                int[] range = LiteClipActivity.getSceneRangeOf(activity, index);
                // Keeps the playhead at the same offset inside the moved scene, e.g. new start
                // 4000 and dragOffset 1200 give a target of 5250.
                LiteClipActivity.setSeekTarget(activity, 50 + range[0] + this$1.dragOffset);
                // Despite its name, this holds the scene's span, end minus start.
                int newIndex = range[1] - range[0];
                int dragStartTime = this$1.dragStartTime;
                // A move to the right passes the positive span and the new start. A move to the
                // left passes the shifted end, the new range's end and the negated span.
                if (fromPosition < toPosition) {
                    LiteClipActivity.getDataHandler(activity).moveDataTimes(dragStartTime, dragStartTime + newIndex,
                            range[0] - dragStartTime, range[0],
                            this$1.dragStartTime, newIndex);
                } else {
                    LiteClipActivity.getDataHandler(activity).moveDataTimes(dragStartTime, dragStartTime + newIndex,
                            range[0] - dragStartTime, dragStartTime + newIndex,
                            range[1], -newIndex);
                }
                // Removing before sending leaves at most one pending message 26.
                LiteClipActivity.getUiHandler(activity).removeMessages(26);
                LiteClipActivity.getUiHandler(activity).sendEmptyMessage(26);
                LiteClipActivity.preparePreview(activity, false, Utils.intMillisToSeconds(LiteClipActivity.getSeekTarget(activity)));
                // Saving and seeking are posted back to the UI thread once the preview has been
                // prepared on this worker.
                activity.runOnUiThread(() -> afterSort());
            }
        }
    }
