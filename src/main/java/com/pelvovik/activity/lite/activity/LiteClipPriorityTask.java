/*
 * Background job run after thumbnails are drag-sorted. It reads the selected scene's time range
 * and the press state that LiteClipThumbListener saved. It then passes the move to the edit
 * handler's applyTimeline, rebuilds the preview at the new start, and on the UI thread saves a
 * draft and seeks there.
 */
package com.pelvovik.activity.lite.activity;

import com.pelvovik.listener.OnPriorityRun;

class LiteClipPriorityTask implements OnPriorityRun {

    private final LiteClipThumbListener thumbListener;
    private final int fromIndex;
    private final int toIndex;

    public LiteClipPriorityTask(LiteClipThumbListener thumbListener, int fromIndex, int toIndex) {
        this.thumbListener = thumbListener;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public void run() {
        // Locks on this task instance, so it serialises only concurrent runs of the same object.
        synchronized (this) {
            int[] range = LiteClipActivity.getSceneTimeRangeStatic(thumbListener.liteActivity, LiteClipActivity.getSelectedIndex(thumbListener.liteActivity));
            // Keeps the playhead's offset inside the moved clip, plus 50; range [4000,7000] with
            // pressOffset 1200 gives 5250.
            LiteClipActivity.setStartPosition(thumbListener.liteActivity, range[0] + 50 + thumbListener.pressOffset);
            int duration = range[1] - range[0];
            int top = thumbListener.pressStartTime;
            // A forward move passes the scene's new start and a positive duration; a backward move
            // passes its new end and a negative duration.
            if (fromIndex < toIndex) {
                LiteClipActivity.getEditDataHandler(thumbListener.liteActivity).applyTimeline(top, top + duration, range[0] - top, range[0], thumbListener.pressStartTime, duration);
            } else {
                LiteClipActivity.getEditDataHandler(thumbListener.liteActivity).applyTimeline(top, top + duration, range[0] - top, top + duration, range[1], -duration);
            }
            // Drops any pending message 26 before sending one, so the data group updates once.
            LiteClipActivity.getMessageHandler(thumbListener.liteActivity).removeMessages(26);
            LiteClipActivity.getMessageHandler(thumbListener.liteActivity).sendEmptyMessage(26);
            // The start position is divided by 1000f to convert it to seconds.
            LiteClipActivity.buildPreviewStatic(thumbListener.liteActivity, false, LiteClipActivity.getStartPosition(thumbListener.liteActivity) / 1000f);
            thumbListener.liteActivity.runOnUiThread(() -> {
                thumbListener.onSaveDraft(1);
                LiteClipActivity.seekAndScrollStatic(thumbListener.liteActivity, LiteClipActivity.getStartPosition(thumbListener.liteActivity));
            });
        }
    }
}
