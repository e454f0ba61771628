/*
 * Applies a reorder that moved an item from fromIndex to toIndex, then refreshes the editor. run()
 * reads the range for the current scroll state and places the transition time inside it. It then
 * shifts data by the range length in the direction of the move and re-sends UI message 28. Finally
 * it reloads the player, and on the UI thread saves a draft and restores the position.
 */
package com.pelvovik.activity;

import com.pelvovik.listener.OnPriorityRun;

class AbstractEditActivity$11$1 implements OnPriorityRun {
    public final EditThumbListener outer;
    public final int fromIndex;
    public final int toIndex;

    public AbstractEditActivity$11$1(EditThumbListener outer, int fromIndex, int toIndex) {
        this.outer = outer;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public void run() {
        synchronized(this) {
            int[] range = AbstractEditActivity.getSceneRange(this.outer.activity, AbstractEditActivity.getScrollState(this.outer.activity));
            // The transition time lands 50 past the range start, plus the press offset.
            AbstractEditActivity.setTransitionTime(this.outer.activity, range[0] + 50 + this.outer.pressOffset);
            int length = range[1] - range[0];
            int time = this.outer.startTime;
            // A forward move shifts by +length; a backward move uses the range end and -length.
            // Example: with range [1000, 3000] and startTime 4000, length is 2000 and the offset
            // argument is -3000.
            if(this.fromIndex < this.toIndex) {
                AbstractEditActivity.getDataHandler(this.outer.activity).moveData(time, time + length, range[0] - time, range[0], this.outer.startTime, length);
            }
            else {
                int end = time + length;
                AbstractEditActivity.getDataHandler(this.outer.activity).moveData(time, end, range[0] - time, end, range[1], -length);
            }

            // Removing pending 28 messages first leaves only one queued.
            AbstractEditActivity.getUiHandler(this.outer.activity).removeMessages(28);
            AbstractEditActivity.getUiHandler(this.outer.activity).sendEmptyMessage(28);
            AbstractEditActivity.reloadPlayer(this.outer.activity, false, AbstractEditActivity.getTransitionTime(this.outer.activity));
            // Saving the draft and restoring the position run on the UI thread after the reload.
            this.outer.activity.runOnUiThread(new Runnable() {
                public void run() {
                    AbstractEditActivity$11$1.this.outer.onSaveDraft(1);
                    AbstractEditActivity.restorePosition(AbstractEditActivity$11$1.this.outer.activity, AbstractEditActivity.getTransitionTime(AbstractEditActivity$11$1.this.outer.activity));
                }
            });
        }
    }
}
